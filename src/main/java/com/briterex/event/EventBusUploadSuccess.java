/*
 * Declares an empty public class with no fields or methods.
 */
package com.briterex.event;

public class EventBusUploadSuccess {
}

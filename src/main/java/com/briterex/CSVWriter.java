package com.briterex;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes comma-separated lines. A field is quoted only when it holds a comma, a quote or a line
 * break, with its quotes doubled; a null field is written empty.
 */
public class CSVWriter {
    private final Writer writer;

    public CSVWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeNext(String[] fields) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            String field = fields[i] == null ? "" : fields[i];
            if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            line.append(field);
        }
        writer.write(line.append('\n').toString());
    }

    public void close() throws IOException {
        writer.close();
    }
}

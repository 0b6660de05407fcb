#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs that copy-dependencies put in
# aars/main and aars/test, puts their classes on the main and test class paths, and runs aapt over
# the app's and the main AARs' resources, writing R sources to $3 and resources.ap_ here.
# Arguments: the project folder, framework-res.apk, the R source folder.
set -e
base=$1; framework=$2; gen=$3
for kind in main test; do
  out=classes; [ "$kind" = test ] && out=test-classes
  mkdir -p "$out"
  for a in aars/$kind/*.aar; do
    [ -e "$a" ] || continue
    d=aar/$kind/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
      done
    fi
  done
done
res=(); pkgs=""
for d in aar/main/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -J "$gen" --extra-packages "${pkgs#:}" -F resources.ap_

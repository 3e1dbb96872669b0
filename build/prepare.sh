#!/bin/bash
# Generate-sources step: compiles the AIDL files and runs aapt over the app's and the AARs' resources.
set -e
out=target
rm -rf $out/generated-sources; mkdir -p $out/classes $out/generated-sources/r $out/generated-sources/aidl
if [ -d src/main/aidl ]; then
  for f in $(find src/main/aidl -name '*.aidl'); do aidl -Isrc/main/aidl -o$out/generated-sources/aidl "$f"; done
fi
res=(-S src/main/res)
for f in $out/aar-files/*.aar; do
  d=$out/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -d "$d/res" ] && find "$d/res" -name "*.xml" -path "*values*" -exec sed -i "s|<id name=\"\([^\"]*\)\"/>|<item type=\"id\" name=\"\1\"/>|g" {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
pk=$( (for m in $out/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m"; done; cat build/r-packages.txt) | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  --extra-packages "$pk" -F $out/resources.ap_

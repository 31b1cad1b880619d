#!/usr/bin/env bash
# Android build step that Maven runs in generate-sources, after copying every AAR into target/aar:
# unpacks them, puts each AAR's classes in target/classes (Maven puts no AAR on a class path), makes R.java for the
# app and each library package with Debian's aapt, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD; t=$top/target; res=$t/aar-res; gen=$t/generated-sources/r
rm -rf "$res" "$gen" "$t/aar-x"; mkdir -p "$res" "$gen" "$t/classes/com/android/tools"
dirs=(-S src/main/res); pkgs=()
for f in "$t"/aar/*.aar; do
  n=$(basename "$f" .aar); d=$t/aar-x/$n
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$res/$n"
    # Debian's aapt rejects <id name="x"/> in values files
    find "$res/$n" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    dirs+=(-S "$res/$n")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml "${dirs[@]}" "${assets[@]}" --auto-add-overlay \
  --non-constant-id --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=info.quavono.netherlandspolitics
android_merged_assets=$top/src/main/assets
CONF

#!/usr/bin/env bash
# Unpacks the served AARs: their classes (and the jars some hold under libs/) go into this module's
# output; their res are linked with the app's (src/main/res, first, so that it wins) by Debian's aapt
# into the R classes of the app and of each AAR, and into the resource package that Robolectric reads
# through com/android/tools/test_config.properties.
# Usage: link.sh <module target dir> <src/main of the app>
set -euo pipefail
target=$1
main=$(cd "$2" && pwd)
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$target/aar" "$classes" "$gen"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt1 reads no <id name="x"/> in values files
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*values*' -name '*.xml' \
        -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
app_res=()
[ -d "$main/res" ] && app_res=(-S "$main/res")
[ -d "$main/assets" ] && app_res+=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" \
  "${app_res[@]}" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.baidu.mv.drama
PROPS

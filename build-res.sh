#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): puts each unpacked AAR's classes.jar onto the
# class path (target/classes), then has Debian's aapt make R for the app and its libraries and the
# resource APK that Robolectric reads.
set -euo pipefail
aars=$1 gen=$2 target=$3 framework=$4
mkdir -p "$target/classes" "$gen" "$target/robolectric/com/android/tools"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"

  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # unzip exits 11 when a jar holds nothing but META-INF
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" -F "$target/sanlink.ap_" --extra-packages "$extra"
# the tree holds its own Manifest (its custom permissions)
rm -f "$gen/com/veldevel/sanlink/Manifest.java"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/sanlink.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.veldevel.sanlink
PROPS

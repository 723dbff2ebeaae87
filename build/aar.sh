#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes (two
# built on android.support rewritten to androidx), their res/ and the app's through Debian's aapt
# into R classes and the resource apk that Robolectric reads. $1 is jarjar's class path.
set -euo pipefail; shopt -s nullglob
cd "$(dirname "$0")/.."
jarjar() { java -cp "$1" org.pantsbuild.jarjar.Main process "$2" "$3" "$4"; }
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$t/tools/intellij.rules"
jarjar "$1" "$t/tools/intellij.rules" "$t/tools/kotlin-android-extensions.jar" "$t/tools/android-extensions.jar"
res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  jar=$d/classes.jar
  case $d in *refresh-*|*bga-banner) jarjar "$1" build/androidx.rules "$jar" "$d/x.jar"; jar=$d/x.jar;; esac
  for j in "$jar" "$d"/libs/*.jar; do unzip -qo "$j" -d "$t/classes" || [ $? = 1 ]; done
  # Some AARs carry their resource folders at the top level.
  [ -d "$d/res" ] || for r in "$d"/layout* "$d"/values* "$d"/drawable*; do mkdir -p "$d/res"; mv "$r" "$d/res/"; done
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> in values nor a format on an android: attr.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -f "$t"/classes/META-INF/runner_monitor_*.kotlin_module
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=cn.belnelix.cxt
END

#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied into target/aars (their classes into
# target/classes), builds R and the resource apk with Debian's aapt, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/gen-r $t/assets
mkdir -p $t/aar $t/gen-r $t/assets $t/classes $t/test-classes/com/android/tools
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
  if [ -d "$d/res" ]; then
    # aapt v1 does not take some aapt2-era syntax
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's#</id>#</item>#g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
  fi
done
cp -r src/main/assets/. $t/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen-r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen-r -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.valdalor.fatawarazwiya
CONF

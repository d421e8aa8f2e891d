#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
# - the classes of each unpacked AAR go where javac and surefire see them
#   (androidx.test's only beside the test classes);
# - the assets are gathered with the fonts the app loads;
# - Debian's aapt makes R for the app, org.telsanix and each AAR's package,
#   and the resource package that Robolectric loads;
# - keytool makes a certificate for localhost: the replacement server's key,
#   and the trust store that the tests give the app's TLS client.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aars"

for file in "$T"/aar-files/*.aar; do
  dir="$T/aars/$(basename "$file" .aar)"
  if [ "$file" -nt "$dir" ]; then rm -rf "$dir"; unzip -qo "$file" -d "$dir"; fi
done

res=()
packages=org.telsanix
for aar in "$T"/aars/*/; do
  case "$aar" in
    *monitor*|*espresso*|*androidx*) dest="$T/test-classes"; test_only=1 ;;
    *) dest="$T/classes"; test_only= ;;
  esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
  [ -n "$test_only" ] && continue
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages="$packages:$package"
done

# assets: the project's own, the icon fonts of the served artifacts,
# and copies of DejaVu Sans under the names of the app's own fonts
rm -rf "$T/assets" && mkdir -p "$T/assets/fonts"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for file in "$T"/icon-fonts/*; do
  unzip -qjo "$file" '*.ttf' -d "$T/assets/fonts"
done
DEJAVU=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
if [ -f build/fonts.txt ]; then
  while read -r name; do
    [ -n "$name" ] && cp "$DEJAVU" "$T/assets/$name"
  done < build/fonts.txt
fi

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" \
  -I "$FRAMEWORK" --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the first commit holds com.braritra.ciyam.Manifest; aapt's copy is not compiled
rm -f "$T/generated-sources/r/com/braritra/ciyam/Manifest.java"

TLS="$T/tls"
if [ ! -f "$TLS/trust.p12" ]; then
  mkdir -p "$TLS"
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias localhost -keystore "$TLS/server.p12" -storepass changeit -file "$TLS/server.cer"
  keytool -importcert -noprompt -alias localhost -file "$TLS/server.cer" -keystore "$TLS/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi

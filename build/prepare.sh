#!/usr/bin/env bash
# Run by the build (generate-sources): puts each unpacked AAR's classes on the class paths,
# links the resources with Debian's aapt (R classes and target/resources.apk),
# and builds the native stand-ins of stubs/native into target/native.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target

# AAR classes: main ones into target/classes, test-only ones (androidx.test) into target/test-classes.
unpack() {
  mkdir -p "$2"
  for a in "$1"-files/*.aar; do
    d="$1/$(basename "$a" .aar)/"
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
  done
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }  # 11: an empty jar
    done
  done
  return 0
}
unpack $t/aar $t/classes
[ -d $t/aar-test-files ] && unpack $t/aar-test $t/test-classes

# Resources: the app's and every AAR's, one R per package.
res=(-S src/main/res)
packages=com.duowan.golive.common
for d in $t/aar/*/; do
  [ -d "$d"res ] && res+=(-S "$d"res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
  [ -n "$p" ] && packages="$packages:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework_res" -J $t/generated-sources/r --extra-packages "$packages" -F $t/resources.apk

# Native stand-ins.
if compgen -G "stubs/native/*.c" > /dev/null; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p $t/native
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o $t/native/libtransportscreen.so stubs/native/*.c -lpthread
fi

#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has written
# target/android/aars-main.txt (compile-scope AARs) and target/android/aars-all.txt (all AARs, incl. test scope).
#  - unpacks every AAR under target/android/aars/<artifactId-dir>_<file-name>/
#  - unzips each compile-scope AAR's classes.jar (+ libs/*.jar) into target/classes (so javac, kotlinc and surefire
#    see them), and each test-only AAR's (androidx.test:monitor, ...) into target/test-classes
#  - patches a few aapt2-only constructs in the AARs' res/ (see below)
#  - runs Debian's aapt v1: app res + every AAR's res (overlays; the first -S, the app, wins) against API 29's
#    framework-res.apk -> target/generated-sources/aapt/**/R.java and target/android/resources.ap_ (for Robolectric,
#    named in src/test/resources-filtered/com/android/tools/test_config.properties)
#  - gives each library package an R class with the same ids
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
BASE=$1
TARGET=$2
# $3: packages of the project's own that name their R (dolphin.tools, com.oblator.tws): they get the app's ids too
OWN_R_PACKAGES=${3:-}
OUT=$TARGET/android
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
GEN=$TARGET/generated-sources/aapt

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-prepare: '$tool' not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/aars" "$GEN" "$OUT/resources.ap_"
mkdir -p "$OUT/aars" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# build-classpath writes ':'-separated paths, in Maven's dependency order (direct deps first)
tr ':' '\n' < "$OUT/aars-main.txt" | sed '/^$/d' > "$OUT/aars-main.lst"
tr ':' '\n' < "$OUT/aars-all.txt"  | sed '/^$/d' > "$OUT/aars-all.lst"

res_args=(-S "$BASE/src/main/res")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
pkgs=()
while read -r aar; do
  name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
  dir=$OUT/aars/$name
  unzip -qo "$aar" -d "$dir"
  if grep -qxF "$aar" "$OUT/aars-main.lst"; then dest=$TARGET/classes; main=1; else dest=$TARGET/test-classes; main=0; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  [ $main = 1 ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 compatibility for AARs built by newer AGP versions:
    #  - <id name="x"/>                       -> <item type="id" name="x"/>   (aapt v1 knows no <id> tag)
    #  - <attr format=".." name="android:x"/> -> <attr name="android:x"/>     (aapt v1 takes it as a redefinition)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -E -i \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    #  - layouts etc. may reference an id before its @+id (aapt2 allows it, aapt v1 does not): make every @id/ a @+id/
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
done < "$OUT/aars-all.lst"
for pkg in $OWN_R_PACKAGES; do pkgs+=("$pkg"); done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "android-prepare: $(wc -l < "$OUT/aars-all.lst") AARs; R for $APP_PKG and ${extra//:/ }" > "$OUT/prepare.log"
# ANDROID_R_STUBS=1 (default): aapt writes one R.java (app package); each library package gets a tiny R whose
#   nested classes extend the app's (the JVM resolves a static field through the superclass), ~40x less to compile.
# ANDROID_R_STUBS=0: classic aapt --extra-packages: a full copy of R.java per library package (~2 MB each).
extra_args=()
[ "${ANDROID_R_STUBS:-1}" = 1 ] || extra_args=(--extra-packages "$extra")
cmd=(aapt package -f -m --auto-add-overlay
  -M "$MANIFEST"
  "${res_args[@]}" "${asset_args[@]}"
  -I "$FRAMEWORK_RES"
  -J "$GEN"
  -F "$OUT/resources.ap_"
  "${extra_args[@]}")
printf '%q ' "${cmd[@]}" >> "$OUT/prepare.log"; echo >> "$OUT/prepare.log"
"${cmd[@]}" > "$OUT/aapt.log" 2>&1 || { cat "$OUT/aapt.log" >&2; exit 1; }

if [ "${ANDROID_R_STUBS:-1}" = 1 ]; then
  APP_R=$GEN/${APP_PKG//.//}/R.java
  sed -i -E 's/^(    public static) final (class [a-z_]+ \{)/\1 \2/' "$APP_R"   # nested R classes must not be final
  types=$(sed -n -E 's/^    public static class ([a-z_]+) \{.*/\1/p' "$APP_R")
  for pkg in "${pkgs[@]}"; do
    f=$GEN/${pkg//.//}/R.java
    [ -f "$f" ] && continue
    mkdir -p "$(dirname "$f")"
    { echo "package $pkg;"
      echo "/** Generated by android-prepare.sh: same ids as $APP_PKG.R (inherited static fields). */"
      echo "public final class R {"
      echo "    private R() {}"
      for t in $types; do echo "    public static class $t extends $APP_PKG.R.$t {}"; done
      echo "}"
    } > "$f"
  done
fi

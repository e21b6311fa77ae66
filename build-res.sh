#!/usr/bin/env bash
# Android resources with Debian's aapt (v1), AAR classes onto the class path, Kotlin sources staged.
# Run by exec-maven-plugin after dependency:copy-dependencies put every AAR in target/aar-files/.
# $1 = project basedir, $2 = build directory (target)
set -euo pipefail
BASE="$1"; OUT="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian package android-framework-res
GEN="$OUT/generated-sources/aapt"
mkdir -p "$GEN" "$OUT/classes" "$OUT/aar" "$OUT/test-classes/com/android/tools"

# kotlinc has no excludes: stage src/main/java less the sources the pom keeps out of javac
STAGE="$OUT/staged-src"
rm -rf "$STAGE"; mkdir -p "$STAGE"
echo '**/R$drawable.java' > "$OUT/not-built.txt"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') | while read -r f; do
  skip=0
  while read -r pat; do
    case "$f" in $pat) skip=1; break;; esac
  done < "$OUT/not-built.txt"
  if [ $skip = 0 ]; then mkdir -p "$STAGE/$(dirname "$f")"; cp "$BASE/src/main/java/$f" "$STAGE/$f"; fi
done

res_args=(-S "$BASE/src/main/res")
pkgs=(com.briraren.lib.scanner)
for f in "$OUT"/aar-files/*.aar; do
  d="$OUT/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    # an AAR built on the old support library is rewritten to androidx (Jetifier), androidx's own kept
    case "$(basename "$f")" in androidx.*|com.google.android.material.*) ;; *)
      if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -a -c 'android/support/')" -gt 0 ]; then
        java -cp "$OUT/jetifier-lib/*" "$BASE/jetify/Jetify.java" "$f" "$OUT/jetified.aar"
        rm -rf "$d"; unzip -qo "$OUT/jetified.aar" -d "$d"
      fi;;
    esac
    if [ -d "$d/res" ]; then
      # aapt v1 fixups: <id name=x/> shorthand; format= on android: attrs in styleables; forward "@id/x"
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  # the AAR's classes go where javac, kotlinc and surefire already look
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$OUT/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$OUT/aar-files"   # copy-dependencies refills it; keeps stale versions out

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"

# Robolectric's build-system API (binary resources)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.fenvonix.fastprint
PROPS

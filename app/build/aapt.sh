#!/usr/bin/env bash
# Links the app's res/ with the res/ of every AAR using Debian's aapt (v1), writes
#   $R_SRC/<pkg>/R.java  for the app package and for every library package that has an R.txt
#   $RES_APK             resources.ap_ (resources.arsc + compiled xml + binary manifest)
#   $OUT/R.txt           all symbols with their final ids
# and checks that every id pinned in res/values/public.xml kept its value and no id is shared.
# Called by exec-maven-plugin in generate-sources; inputs come as environment variables:
#   AAR_LIST (file from dependency:build-classpath), OUT, R_SRC, RES_APK, MANIFEST, APP_RES,
#   FRAMEWORK_RES (-I), JAVA (to run ArscTypeIds.java); optional AAPT, LIB_R=aapt.
# Needs: bash, aapt, unzip, sed, awk, grep, find, xargs, sort (Debian base + aapt + unzip).
set -euo pipefail
: "${AAR_LIST:?}" "${OUT:?}" "${R_SRC:?}" "${RES_APK:?}" "${MANIFEST:?}" "${APP_RES:?}" "${FRAMEWORK_RES:?}"
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "framework resources not found: $FRAMEWORK_RES" >&2; exit 1; }

# Rewrites, in our extracted copy of an AAR's res/, what aapt2 accepts and aapt v1 rejects:
#  <id name="x"/>                       -> <item type="id" name="x"/>  ("Found tag id where item is expected")
#  <attr format="f" name="android:x"/>  -> <attr name="android:x"/>    ("Attribute android:x has already been defined")
#  <dimen name="x">30%</dimen>          -> <item type="dimen" name="x" format="fraction">30%</item>
#                                          ("Fraction types not allowed")
#  <attr name="android:lStar"/>        -> <attr name="android_lStar" format="float"/>: an API 31 attr that
#                                          Debian's framework-res (API 29) lacks; the app attr keeps the
#                                          library's R field ColorStateListItem_android_lStar (no XML sets it)
#  <macro name="m">v</macro> + @macro/m -> v substituted, macro dropped ("Found tag macro where item is expected";
#                                          aapt2 expands macros at compile time too; Material 1.11 has 376)
fixup_values() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -E -i \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#'
  if grep -rqs '<macro ' "$res"/values*/; then
    local macros="$res/../macros.tsv"
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$res"/values*/ \
      | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' > "$macros"
    # one pass per file; the re-scan after each substitution expands macros naming macros
    grep -rlZ --include='*.xml' -e '@macro/' -e '<macro ' "$res" | while IFS= read -r -d '' f; do
      awk -F'\t' 'NR == FNR { m[$1] = $2; next }
        /<macro name=/ { next }
        { line = $0
          while (match(line, /@macro\/[A-Za-z0-9_.]+/)) {
            name = substr(line, RSTART + 7, RLENGTH - 7)
            if (!(name in m)) { print FILENAME ": unknown macro " name > "/dev/stderr"; exit 1 }
            line = substr(line, 1, RSTART - 1) m[name] substr(line, RSTART + RLENGTH)
          }
          print line }' "$macros" "$f" > "$f.tmp" && mv "$f.tmp" "$f" || exit 1
    done
  fi
}

mkdir -p "$OUT/aars" "$R_SRC"

# aapt v1 aborts with "First type is not attr!" unless attr is type 0x01. When public.xml pins attr
# elsewhere (aapt2 numbering: anim 0x01 ... attr 0x04), link with type ids 0x01 and attr's exchanged
# in a copy of public.xml, then exchange them back in resources.ap_, R.txt and R.java (ArscTypeIds.java).
# public.xml is generated from the resource-id holders (PublicXml.java) into $PUB; it is put into a
# hard-linked copy of the app res.
pub="${PUB:-$APP_RES/values/public.xml}"
app_res="$APP_RES"
attr_t=""
if [ -f "$pub" ]; then
  attr_t=$(grep -E '<public[[:space:]][^>]*type="attr"' "$pub" | grep -oiE 'id="0x7f[0-9a-f]{2}' | cut -c9-10 | tr A-F a-f | sort -u || true)
  [ "$(printf '%s\n' "$attr_t" | grep -c .)" -le 1 ] || { echo "aapt: attrs pinned to several type ids: $attr_t" >&2; exit 1; }
  [ "$attr_t" = 01 ] && attr_t=""
fi
if [ -f "$pub" ]; then
  app_res="$OUT/app-res"
  rm -rf "$app_res"
  cp -al "$APP_RES" "$app_res" 2>/dev/null || cp -r "$APP_RES" "$app_res"
  mkdir -p "$app_res/values"
  rm -f "$app_res/values/public.xml"   # a new file: the hard link to the source stays untouched
  if [ -n "$attr_t" ]; then
    sed -E "s/(id=\"0x7[fF])01/\1ZZ/; s/(id=\"0x7[fF])$attr_t/\101/I; s/(id=\"0x7[fF])ZZ/\1$attr_t/" "$pub" > "$app_res/values/public.xml"
  else
    cp "$pub" "$app_res/values/public.xml"
  fi
fi
res_args=(-S "$app_res")          # left to right = highest to lowest priority: app first
declare -A lib_rtxt=()            # library package -> its R.txt file(s)
# build-classpath writes one line: path:path:... in Maven's resolution order (direct deps first)
IFS=: read -r -a aars < "$AAR_LIST" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$OUT/aars/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ] || [ "$0" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    # exit code 11 = "some pattern matched nothing" (AAR without res/ or R.txt)
    unzip -qq -o "$aar" 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" >/dev/null 2>&1 || [ $? -eq 11 ]
    # -I is Debian's framework-res (API 29): resource dirs for API 31 and newer name framework
    # attrs and colors it lacks (android:lStar, system_neutral...), so they are left out
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)$' -exec rm -rf {} + 2>/dev/null || true
    fixup_values "$d/res"
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # every library with symbols gets an R class in its own package (the AAR's R.txt lists them)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && lib_rtxt[$pkg]="${lib_rtxt[$pkg]:-} $d/R.txt"
  fi
done

# aapt v1 wants every id that a layout refers to (@id/x, even before its @+id/x) and every id
# named in public.xml declared as a value: declare all ids used in any res/ here, lowest priority.
gen="$OUT/gen-res"
rm -rf "$gen"; mkdir -p "$gen/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ((i=1; i<${#res_args[@]}; i+=2)); do
    find "${res_args[$i]}" -name '*.xml' ! -path '*/values*' -type f -print0 \
      | xargs -0 -r grep -ohE '@\+?id/[A-Za-z0-9_.]+' || true
  done | sed -E 's#^@\+?id/##' | sort -u | sed -E 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$gen/values/ids.xml"
res_args+=(-S "$gen")

# LIB_R=aapt: let aapt write every library's R (--extra-packages): each one holds ALL symbols
# (~45k lines each, ~110 MB of R.java for this set; javac+kotlinc then take ~20 s longer).
# Default: aapt writes the app's R only; each library's R gets just the symbols of its own R.txt,
# with the final ids read from the app's R.txt (what Android's build tools do).
extra_args=()
if [ "${LIB_R:-}" = aapt ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${!lib_rtxt[@]}" | sort | paste -sd: -)")
fi

rm -rf "$R_SRC"; mkdir -p "$R_SRC"
# no --no-crunch: with it this aapt also leaves 9-patches uncompiled (raw border pixels in the apk)
cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  "${res_args[@]}"
  -J "$R_SRC"
  "${extra_args[@]}"
  --output-text-symbols "$OUT"
  -F "$RES_APK")
# the app's assets (src/main/assets, next to res/) go into the apk, where the AssetManager reads them
[ -d "$APP_RES/../assets" ] && cmd+=(-A "$APP_RES/../assets")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"
echo "aapt: linking $(( ${#res_args[@]} / 2 )) res dirs (full command in $OUT/aapt-command.txt)"
"${cmd[@]}"

if [ -n "$attr_t" ]; then
  "${JAVA:-java}" "$(dirname "$0")/ArscTypeIds.java" 01 "$attr_t" "$RES_APK" "$OUT/R.txt" "$R_SRC"
fi

if [ "${LIB_R:-}" != aapt ]; then
  for pkg in "${!lib_rtxt[@]}"; do
    dir="$R_SRC/${pkg//.//}"; mkdir -p "$dir"
    # shellcheck disable=SC2086
    sort -u ${lib_rtxt[$pkg]} | awk -v pkg="$pkg" -v app="$OUT/R.txt" '
      BEGIN {
        while ((getline line < app) > 0) {
          split(line, f, " "); k = f[2] " " f[3]; v = line
          sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = (f[1] == "int[]")
        }
      }
      {
        k = $2 " " $3
        if (!(k in val)) { miss++; next }
        if (!($2 in body)) order[++nt] = $2
        body[$2] = body[$2] "    public static final " (arr[k] ? "int[] " : "int ") $3 " = " \
                   (arr[k] ? "new int[] " : "") val[k] ";\n"
      }
      END {
        print "/* generated from the AAR R.txt with ids from the app R.txt */"
        print "package " pkg ";\n\npublic final class R {\n  private R() {}"
        for (i = 1; i <= nt; i++) { print "  public static final class " order[i] " {\n    private " order[i] "() {}"; printf "%s", body[order[i]]; print "  }" }
        print "}"
        if (miss) printf "aapt: %s: %d R.txt symbols have no resource (left out of its R)\n", pkg, miss > "/dev/stderr"
      }' > "$dir/R.java"
  done
  echo "aapt: wrote R for ${#lib_rtxt[@]} library packages"
fi

# --- pinned-id check -------------------------------------------------------------------
if [ -f "$pub" ]; then
  awk '
    FNR==NR { if ($1=="int" && $2!="styleable") { id[$2" "$3]=$4; nids++; if ($4 in seen) { dup=dup "\n  " $2" "$3" and "seen[$4]" share "$4 } seen[$4]=$2" "$3 } next }
    /^[[:space:]]*<public[[:space:]]/ {
      t=$0; sub(/.*type="/,"",t); sub(/".*/,"",t)
      n=$0; sub(/.*name="/,"",n); sub(/".*/,"",n); gsub(/[.:]/,"_",n)
      v=$0; sub(/.*id="/,"",v); sub(/".*/,"",v); v=tolower(v)
      pinned++
      if (id[t" "n]=="") { bad=bad "\n  pinned " t "/" n " " v " is not defined in any res/" }
      else if (tolower(id[t" "n])!=v) { bad=bad "\n  " t "/" n " pinned " v " but got " id[t" "n] }
    }
    END {
      if (dup!="") { print "aapt: resource ids shared:" dup > "/dev/stderr"; exit 1 }
      if (bad!="") { print "aapt: pinned ids not kept:" bad > "/dev/stderr"; exit 1 }
      printf "aapt: %d pinned ids kept, %d ids in R.txt, none shared\n", pinned, nids
    }' "$OUT/R.txt" "$pub"
fi

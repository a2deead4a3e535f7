#!/usr/bin/env bash
# Starts Eclipse 4.26 (platform + JDT, collected by `mvn package` into host/target/eclipse/jars) with the
# plug-in com.fennomex.framework.pde installed, on a fresh workspace, and waits until the plug-in's
# activator has logged "activated com.fennomex.framework.pde". Uses the X display in $DISPLAY, or a
# virtual one (Xvfb) when there is none. Works on x86_64 and aarch64 (the build picks the SWT fragment).
#
#   host/run-host.sh [--check]
#     --check  stop Eclipse once the plug-in is active (exit 0) instead of running until it is closed
# Env: JAVA (default java), OUT (default host/target/eclipse), WORKSPACE (default: a new one under
#      $OUT/run), TIMEOUT seconds to wait for the plug-in (default 300), VMARGS extra JVM options,
#      e.g. VMARGS="-Dfennomex.server.list=localhost:7480" (the server setting the plug-in reads)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=${OUT:-$HERE/target/eclipse}
JAVA=${JAVA:-java}
TIMEOUT=${TIMEOUT:-300}
CHECK=0
for a in "$@"; do case $a in --check) CHECK=1;; *) echo "unknown argument $a" >&2; exit 2;; esac; done

[ -d "$OUT/jars" ] || { echo "run 'mvn -B -DskipTests package' first ($OUT/jars is missing)" >&2; exit 1; }
# Debian packages: GTK 3 for SWT, unzip to read manifests, Xvfb when there is no display
need=()
command -v unzip >/dev/null || need+=(unzip)
ldconfig -p | grep -q 'libgtk-3.so.0' || need+=(libgtk-3-0)
[ -n "${DISPLAY:-}" ] || command -v Xvfb >/dev/null || need+=(xvfb)
if [ ${#need[@]} -gt 0 ]; then
  if [ "$(id -u)" = 0 ]; then apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
  else echo "missing Debian packages: ${need[*]} (sudo apt-get install ${need[*]})" >&2; exit 1; fi
fi

# --- 1. plugins/: every jar that is an OSGi bundle, as BSN_VERSION.jar ----------------------------------
manifest() { # jar -> its manifest, continuation lines unfolded
  unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' |
    awk 'BEGIN{l=""} /^ /{l=l substr($0,2); next} {if(l!="")print l; l=$0} END{if(l!="")print l}'
}
manifest_header() { sed -n "s/^$1: *//p" <<<"$mf"; } # header -> its value in $mf
rm -rf "$OUT/plugins" "$OUT/configuration"; mkdir -p "$OUT/plugins" "$OUT/configuration"
bundles=()
for jar in "$OUT"/jars/*.jar; do
  mf=$(manifest "$jar")
  bsn=$(manifest_header Bundle-SymbolicName | cut -d';' -f1 | tr -d ' ')
  [ -n "$bsn" ] || continue                      # a plain jar, not a bundle
  ver=$(manifest_header Bundle-Version | tr -d ' ')
  frag=$(manifest_header Fragment-Host)
  cp "$jar" "$OUT/plugins/${bsn}_${ver:-0.0.0}.jar"
  bundles+=("$bsn|${bsn}_${ver:-0.0.0}.jar|${frag:+fragment}")
done

# --- 2. configuration/config.ini: start levels as in an SDK's bundles.info, the rest lazily at level 4 ---
declare -A START=([org.eclipse.equinox.common]=2 [org.apache.felix.scr]=2 [org.eclipse.equinox.event]=2 [org.eclipse.core.runtime]=4)
entries=(); framework=""
for b in "${bundles[@]}"; do
  IFS='|' read -r bsn file frag <<<"$b"
  if [ "$bsn" = org.eclipse.osgi ]; then framework=$file; continue; fi
  if [ -n "${START[$bsn]:-}" ] && [ -z "$frag" ]; then entries+=("reference:file:$OUT/plugins/$file@${START[$bsn]}:start")
  else entries+=("reference:file:$OUT/plugins/$file"); fi
done
[ -n "$framework" ] || { echo "org.eclipse.osgi is not among the collected jars" >&2; exit 1; }
ls "$OUT"/plugins/com.fennomex.framework.pde_*.jar >/dev/null 2>&1 || { echo "the plug-in's jar is not among the collected jars" >&2; exit 1; }
launcher=$(ls "$OUT"/plugins/org.eclipse.equinox.launcher_*.jar | head -1)
{
  echo "osgi.framework=file:$OUT/plugins/$framework"
  echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.configuration.cascaded=false"
} > "$OUT/configuration/config.ini"
echo "config.ini: ${#entries[@]} bundles, framework $framework"

# --- 3. display, workspace, Eclipse -------------------------------------------------------------------
RUN=$OUT/run; [ -n "${WORKSPACE:-}" ] || rm -rf "$RUN"; mkdir -p "$RUN"   # a reused workspace may lie in it
WS=${WORKSPACE:-$RUN/workspace}
XVFB_PID=""
if [ -z "${DISPLAY:-}" ]; then
  disp=99; while [ -e /tmp/.X11-unix/X$disp ] || [ -e /tmp/.X$disp-lock ]; do disp=$((disp+1)); done
  Xvfb :$disp -screen 0 1400x1000x24 -nolisten tcp >"$RUN/xvfb.log" 2>&1 & XVFB_PID=$!
  export DISPLAY=:$disp
  for i in $(seq 1 50); do [ -e /tmp/.X11-unix/X$disp ] && break; sleep 0.1; done
fi
export NO_AT_BRIDGE=1
cleanup() {
  if [ -n "${ECL_PID:-}" ]; then kill "$ECL_PID" 2>/dev/null || true
    for i in $(seq 1 20); do kill -0 "$ECL_PID" 2>/dev/null || break; sleep 0.5; done
    kill -9 "$ECL_PID" 2>/dev/null || true; wait "$ECL_PID" 2>/dev/null || true; fi
  if [ -n "$XVFB_PID" ]; then kill "$XVFB_PID" 2>/dev/null || true; wait "$XVFB_PID" 2>/dev/null || true; fi
}
trap cleanup EXIT

# shellcheck disable=SC2086
"$JAVA" --add-modules=ALL-SYSTEM -Xms256m -Xmx1g ${VMARGS:-} \
  -jar "$launcher" -install "$OUT" -configuration "$OUT/configuration" -data "$WS" \
  -clean -consoleLog -nosplash -application org.eclipse.ui.ide.workbench >"$RUN/eclipse.log" 2>&1 &
ECL_PID=$!
echo "Eclipse (pid $ECL_PID) on DISPLAY=$DISPLAY, workspace $WS, console log $RUN/eclipse.log"

t0=$(date +%s)
until grep -q "activated com.fennomex.framework.pde" "$RUN/eclipse.log" 2>/dev/null; do
  if ! kill -0 $ECL_PID 2>/dev/null; then echo "Eclipse exited early; tail of $RUN/eclipse.log:"; tail -40 "$RUN/eclipse.log"; exit 1; fi
  if [ $(( $(date +%s) - t0 )) -gt "$TIMEOUT" ]; then echo "timeout: the plug-in was not activated; tail of $RUN/eclipse.log:"; tail -40 "$RUN/eclipse.log"; exit 1; fi
  sleep 2
done
echo "plug-in active after $(( $(date +%s) - t0 ))s: $(grep -m1 "activated com.fennomex.framework.pde" "$RUN/eclipse.log")"
if [ $CHECK = 1 ]; then
  sleep 3
  command -v import >/dev/null && import -window root "$RUN/workbench.png" 2>/dev/null && echo "screenshot $RUN/workbench.png"
  exit 0
fi
echo "Eclipse runs until its window is closed (or Ctrl-C)"
wait $ECL_PID || true
ECL_PID=""

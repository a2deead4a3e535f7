#!/bin/sh
# Stand-in for the micro-flow designer's runtime, the command that "Launch Micro-flow" (LaunchBPDAction)
# starts (setting fennomex.eclipse.runtime): a second Eclipse of the README's start (host/target/eclipse,
# after host/run-host.sh has set it up), on a configuration and a workspace of its own under
# ${DESIGNER_HOME:-/tmp/fennomex-designer}, so that it leaves the running Eclipse alone.
OUT=$(cd "$(dirname "$0")/../../host/target/eclipse" && pwd) || exit 1
HOME_DIR=${DESIGNER_HOME:-/tmp/fennomex-designer}
mkdir -p "$HOME_DIR/configuration" && cp "$OUT/configuration/config.ini" "$HOME_DIR/configuration/" || exit 1
exec "${JAVA:-java}" --add-modules=ALL-SYSTEM -Xmx1g -jar "$(ls "$OUT"/plugins/org.eclipse.equinox.launcher_*.jar | head -1)" \
  -install "$OUT" -configuration "$HOME_DIR/configuration" -data "$HOME_DIR/workspace" -nosplash \
  >"$HOME_DIR/eclipse.log" 2>&1

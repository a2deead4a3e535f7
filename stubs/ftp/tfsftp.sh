#!/bin/sh
# Stand-in for the environment's FTP script (FTPScriptName in an environment project's tfsmeta.xml), which
# "Publish to Default Environment" runs as: tfsftp.sh user@server password destination jar
# The server can't be had: the jar is copied into the destination folder (AppServerClassesLocation) here.
[ $# -eq 4 ] || { echo "usage: $0 user@server password destination jar" >&2; exit 2; }
mkdir -p "$3" && cp "$4" "$3/" && echo "sent $4 to $1:$3"

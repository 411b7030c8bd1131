#!/usr/bin/env bash
# The start command: builds the app and starts it under Robolectric with the stand-ins.
#   bash start.sh                                  the launcher activity (the splash and its licence check)
#   bash start.sh HomeActivity                     another activity, behind the licence gate
#   bash start.sh ToolsActivity id=@id/nav_ping host_or_ip_address=127.0.0.1
# It prints what the screen shows and saves target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
activity=${1:-}
[ $# -gt 0 ] && shift
extras=$(IFS=,; echo "$*")
mvn -q -B --no-transfer-progress test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.extras="$extras" -Dstart.png="$PWD/target/screen.png"

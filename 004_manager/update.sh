#!/bin/sh
# Run by the manager from its working directory once it has downloaded a new version:
# puts the download in place of the installed manager jar.
mv /tmp/managerupdate.tmp nhs-nobreak-manager4.0-tray.jar

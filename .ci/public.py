#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource defined under res/ to R.java's id,
and src/main/res/values/ids.xml: every R.id name, so aapt numbers resources as the code expects."""
import os, re, xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/ixvilin/application/R.java")

ids = {}
kind = None
for line in open(R_JAVA):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "integer": "integer",
        "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr"}
defined = {"id": set(ids["id"])}
for folder in sorted(os.listdir(RES)):
    path = os.path.join(RES, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        if kind != "values":
            defined.setdefault(kind, set()).add(name.split(".")[0])
        elif name not in ("public.xml", "ids.xml"):
            for el in ET.parse(os.path.join(path, name)).getroot().iter():
                t = el.get("type") if el.tag == "item" else TAGS.get(el.tag)
                if t and el.get("name"):
                    defined.setdefault(t, set()).add(el.get("name"))

def write(name, lines):
    with open(os.path.join(RES, "values", name), "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "".join(lines) + "</resources>\n")

write("ids.xml", ['    <item type="id" name="%s"/>\n' % n for n in sorted(ids["id"])])
write("public.xml", ['    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[t][n])
                     for t in sorted(defined) for n in sorted(defined[t]) if n in ids.get(t, {})])


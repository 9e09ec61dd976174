#!/usr/bin/env python3
"""The build's Android step (run by Maven in generate-sources): unpacks the Android libraries that
the dependency plugin copied to target/android-libs into target/classes, links the app's and the
libraries' resources with Debian's aapt (aapt1) into target/res.ap_, writes the R classes of the
library packages, and writes Robolectric's test_config.properties.

The resources that the first commit's R.java files name keep their ids there through a generated
public.xml; those four R classes are compiled from the sources, not from aapt's output."""
import glob, io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
COMMITTED_R = ["com/belratro/core", "com/belratro/dockinventory", "androidx/fragment",
               "androidx/lifecycle/viewmodel/savedstate"]
UNPINNABLE = {"attr", "anim", "styleable"}  # aapt1 numbers attr first; see BUILD-NOTES

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
lib_res = os.path.join(target, "android-res")
public_res = os.path.join(target, "android-public-res")
gen = os.path.join(target, "generated-sources", "r")
app_res = os.path.join(base, "src", "main", "res")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")


def extract_classes(jar_bytes_or_path):
    with zipfile.ZipFile(jar_bytes_or_path) as jar:
        for name in jar.namelist():
            if name.endswith(".class"):
                jar.extract(name, classes)


def rewrite(path):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    if os.path.basename(os.path.dirname(path)).startswith("values"):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    else:
        text = text.replace('"@id/', '"@+id/')
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def unpack_libraries():
    packages = []
    for d in (lib_res, gen, public_res):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    for path in sorted(glob.glob(os.path.join(target, "android-libs", "*"))):
        if path.endswith(".jar"):
            extract_classes(path)
            continue
        name = os.path.basename(path)[:-4]
        with zipfile.ZipFile(path) as aar:
            names = aar.namelist()
            for entry in names:
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    extract_classes(io.BytesIO(aar.read(entry)))
            package = re.search(rb'package="([^"]+)"', aar.read("AndroidManifest.xml")).group(1).decode()
            res_entries = [e for e in names if e.startswith("res/") and not e.endswith("/")]
            if not res_entries:
                continue
            packages.append(package)
            out = os.path.join(lib_res, name)
            for entry in res_entries:
                aar.extract(entry, out)
                if entry.endswith(".xml"):
                    rewrite(os.path.join(out, entry))
    return packages


def defined_resources(res_dirs):
    """Every resource defined in the given res folders: (type, R field name) -> resource name
    (R field names use "_" where style names use ".")."""
    found = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split("-")[0]
            for file in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, file)
                if kind == "values":
                    with open(path, encoding="utf-8") as f:
                        text = f.read()
                    for tag, typed, name in re.findall(r'<(\w+)(?:\s+type="(\w+)")?\s+name="([^"]+)"', text):
                        rtype = typed or {"string-array": "array", "integer-array": "array",
                                          "declare-styleable": "styleable"}.get(tag, tag)
                        found[(rtype, name.replace(".", "_"))] = name
                else:
                    found[(kind, file.split(".")[0])] = file.split(".")[0]
                    if file.endswith(".xml") and kind in ("layout", "menu", "drawable", "navigation"):
                        with open(path, encoding="utf-8") as f:
                            for name in re.findall(r'"@\+id/([^"]+)"', f.read()):
                                found[("id", name)] = name
    return found


def write_public(res_dirs):
    entries = {}
    for pkg in COMMITTED_R:
        with open(os.path.join(base, "src", "main", "java", pkg, "R.java"), encoding="utf-8") as f:
            rtype = None
            for line in f:
                m = re.search(r"class (\w+)\s*\{", line)
                if m and m.group(1) != "R":
                    rtype = m.group(1)
                m = re.search(r"public static (?:final )?int (\w+) = (\d+);", line)
                if m and rtype not in UNPINNABLE:
                    entries[(rtype, m.group(1))] = int(m.group(2))
    defined = defined_resources(res_dirs)
    lines = []
    for (rtype, field), rid in sorted(entries.items(), key=lambda e: e[1]):
        if rtype != "id" and (rtype, field) not in defined:
            continue
        name = defined.get((rtype, field), field)
        if rtype == "id":
            lines.append(f'    <item type="id" name="{name}"/>')
        lines.append(f'    <public type="{rtype}" name="{name}" id="0x{rid:08x}"/>')
    os.makedirs(os.path.join(public_res, "values"))
    with open(os.path.join(public_res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(lines) + "\n</resources>\n")


def main():
    packages = unpack_libraries()
    lib_dirs = [os.path.join(lib_res, d, "res") for d in sorted(os.listdir(lib_res))]
    write_public([app_res] + lib_dirs)
    os.makedirs(gen, exist_ok=True)
    extra = sorted(set(packages) | {"com.belratro.core"})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", manifest, "-S", app_res, "-S", public_res]
    for d in lib_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "res.ap_"),
            "--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)
    for pkg in COMMITTED_R:
        r = os.path.join(gen, pkg, "R.java")
        if os.path.exists(r):
            os.remove(r)
    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_resource_apk={os.path.join(target, 'res.ap_')}\n"
                f"android_merged_manifest={manifest}\n"
                "android_custom_package=com.belratro.dockinventory\n")


main()

#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt (v1), in place of the Android build.

Maven calls it at generate-sources with the folder of the copied AARs and the build folder:
- each AAR's classes go into target/classes, and its res/ into target/aar-res, with the three
  aapt2-only constructs written the way aapt v1 reads them;
- aapt links src/main/res over the libraries' res against framework-res.apk into target/app.ap_
  and writes the app's R.java and R.txt;
- each library gets its own R class, holding the ids of the app's R.txt;
- Robolectric finds the manifest and app.ap_ through com/android/tools/test_config.properties.
"""
import glob
import io
import os
import re
import subprocess
import sys
import zipfile

APP = 'com.example.appcontrole'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

aars, target = sys.argv[1:3]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
generated = os.path.join(target, 'generated-sources/r')
classes = os.path.join(target, 'classes')


def aapt_v1(path, text):
    if '/values' in path:
        text = text.replace('<id name=', '<item type="id" name=')
        text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                      lambda tag: re.sub(r'\s*format="[^"]*"', '', tag.group(0)), text)
    if '/layout' in path:
        text = text.replace('"@id/', '"@+id/')
    return text


symbols = {}  # library package -> its R.txt lines
res_dirs = []
for aar in sorted(glob.glob(os.path.join(aars, '*.aar'))):
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for name in names:
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                zipfile.ZipFile(io.BytesIO(z.read(name))).extractall(classes)
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        if 'R.txt' in names:
            symbols.setdefault(package, []).extend(z.read('R.txt').decode().splitlines())
        res = os.path.join(target, 'aar-res', os.path.basename(aar)[:-4])
        for name in names:
            if name.startswith('res/') and not name.endswith('/'):
                path = os.path.join(res, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(name)
                if name.endswith('.xml'):
                    data = aapt_v1(name, data.decode()).encode()
                with open(path, 'wb') as f:
                    f.write(data)
        if os.path.isdir(os.path.join(res, 'res')):
            res_dirs += ['-S', os.path.join(res, 'res')]

os.makedirs(generated, exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
                '-S', os.path.join(base, 'src/main/res')] + res_dirs +
               ['-m', '-J', generated, '-F', os.path.join(target, 'app.ap_'),
                '--output-text-symbols', target], check=True)

table = {}
with open(os.path.join(target, 'R.txt')) as f:
    for line in f:
        kind, type_, name, value = line.rstrip('\n').split(' ', 3)
        table[type_, name] = (kind, value)

for package, lines in symbols.items():
    fields = {}
    for line in lines:
        type_, name = line.split(' ')[1:3]
        if (type_, name) in table:
            kind, value = table[type_, name]
            value = 'new int[] ' + value if kind == 'int[]' else value
            fields.setdefault(type_, {})[name] = f'        public static {kind} {name} = {value};'
    folder = os.path.join(generated, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n')
        for type_, members in fields.items():
            f.write(f'    public static final class {type_} {{\n' + '\n'.join(members.values()) + '\n    }\n')
        f.write('}\n')

config = os.path.join(target, 'test-classes/com/android/tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={target}/app.ap_\n'
            f'android_custom_package={APP}\n')

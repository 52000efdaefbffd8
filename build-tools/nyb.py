#!/usr/bin/env python3
"""Recomputes not-yet-built.txt: compiles what the list leaves in (Kotlin, then Java against it), moves each file
with an error onto the list with its first error as the reason, and repeats until the rest compiles.
Files already on the list stay unless --retry (try every listed file again, but for those whose reason starts with
`stays out`). Needs one `mvn -B compile -Dall=true` run
first (for the class paths in app/target). Run from the repo root."""
import glob, os, re, subprocess, sys
ROOT = os.getcwd()
T = 'app/target'
cp = open(f'{T}/compile-classpath.txt').read().strip()
kcp = open(f'{T}/kotlinc-classpath.txt').read().strip()
m2 = os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin')
plugins = [f'-Xplugin={m2}/kotlin-compose-compiler-plugin-embeddable/2.2.21/kotlin-compose-compiler-plugin-embeddable-2.2.21.jar',
           f'-Xplugin={m2}/kotlin-parcelize-compiler/2.2.21/kotlin-parcelize-compiler-2.2.21.jar']
srcs = sorted(glob.glob('src/main/java/**/*.kt', recursive=True) + glob.glob('src/main/java/**/*.java', recursive=True)
              + glob.glob('stubs/**/*.kt', recursive=True) + glob.glob('stubs/**/*.java', recursive=True))
listed = {}
for line in open('not-yet-built.txt'):
    m = re.match(r'\s*([^#\s]+)\s*(?:#\s*(.*))?$', line)
    if m: listed['src/main/java/' + m.group(1)] = (m.group(2) or '').strip()
out = {f: r for f, r in listed.items() if r.startswith('stays out') or '--retry' not in sys.argv}
err_re = re.compile(r'^(\S+?\.(?:kt|java)):(\d+)(?::\d+)?: error: (.*)$')

def errors(text):
    found = {}
    for l in text.splitlines():
        m = err_re.match(l.strip())
        if m:
            f = os.path.relpath(m.group(1), ROOT)
            found.setdefault(f, m.group(3).strip()[:150])
    return found

cls = '/tmp/nyb-classes'
while True:
    todo = [s for s in srcs if s not in out]
    subprocess.run(['rm', '-rf', cls]); os.makedirs(cls)
    open('/tmp/nyb-args.txt', 'w').write('\n'.join(os.path.abspath(s) for s in todo))
    r = subprocess.run(['java', '-Xmx8g', '-Xss8m', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-d', cls,
                        '-classpath', f'{T}/classes-r:{cp}', '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-nowarn',
                        *plugins, '@/tmp/nyb-args.txt'], capture_output=True, text=True)
    e = errors(r.stdout + r.stderr)
    if not e and r.returncode != 0:
        print(r.stdout[-3000:], r.stderr[-3000:]); sys.exit(1)
    if not e:
        javas = [os.path.abspath(s) for s in todo if s.endswith('.java')]
        open('/tmp/nyb-jargs.txt', 'w').write('\n'.join(javas))
        r = subprocess.run(['javac', '-J-Xmx4g', '-d', cls, '-nowarn', '-proc:none', '-Xmaxerrs', '100000', '--release', '17',
                            '-cp', f'{cls}:{T}/classes-r:{cp}', '-encoding', 'UTF-8', '@/tmp/nyb-jargs.txt'],
                           capture_output=True, text=True)
        e = errors(r.stdout + r.stderr)
        if not e and r.returncode != 0:
            print(r.stdout[-3000:], r.stderr[-3000:]); sys.exit(1)
    print(f'{len(todo)} compiled, {len(e)} with errors', flush=True)
    for f, msg in sorted(e.items()): print(f'  {f}: {msg}', flush=True)
    if not e: break
    for f, msg in e.items():
        out[f] = msg if f in srcs and not f.startswith('stubs/') else sys.exit(f'error outside src/main/java: {f}: {msg}')
with open('not-yet-built.txt', 'w') as w:
    w.write('# Files of src/main/java that the build leaves out for now, each with the first error it still gives\n'
            '# (`python3 build-tools/nyb.py` recomputes it; `mvn -B compile -Dall=true` compiles every file and prints all errors).\n')
    for f in sorted(out):
        w.write(f'{f[len("src/main/java/"):]}  # {out[f]}\n')
print(len(out), 'listed')

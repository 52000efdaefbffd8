#!/usr/bin/env python3
"""closure.tsv -> android-deps/pom.xml (dependencies + one <aar n=.../> unzip line per AAR)"""
import sys, re
skip = {'androidx.paging:paging-common-desktop'}
deps, unz = [], []
for line in open(sys.argv[1]):
    pk, ga, v = line.split()
    if pk == 'pom' or ga in skip or ga.startswith('org.jetbrains.kotlin:'):
        continue
    g, a = ga.split(':')
    t = '<type>aar</type><scope>provided</scope>' if pk == 'aar' else ''
    deps.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}'
                f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    if pk == 'aar':
        unz.append(f'                <aar n="{g}.{a}"/>')
p = sys.argv[2]
s = open(p).read()
s = re.sub(r'(<!-- BEGIN GENERATED DEPS -->\n).*?(\s*<!-- END GENERATED DEPS -->)', lambda m: m.group(1) + '\n'.join(deps) + m.group(2), s, flags=re.S)
s = re.sub(r'(<!-- BEGIN GENERATED AARS -->\n).*?(\s*<!-- END GENERATED AARS -->)', lambda m: m.group(1) + '\n'.join(unz) + m.group(2), s, flags=re.S)
open(p, 'w').write(s)

#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and values/ids.xml: pins every resource that res/ defines
# to the id the committed R.java gives it, so that aapt's ids match R.java. Run after adding resources.
import os, re, glob
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/weltemex/health/R.java'), encoding='utf-8').read()
ids = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
	if cls != 'styleable':
		for name, val in re.findall(r'int (\w+) = (\d+);', body):
			ids[(cls, name)] = int(val)
defined = set()
for f in glob.glob(os.path.join(res, '*/*')):
	folder = os.path.basename(os.path.dirname(f)).split('-')[0]
	base = os.path.basename(f).split('.')[0]
	if folder != 'values':
		defined.add((folder, base))
		defined.update(('id', i) for i in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8', errors='ignore').read()))
	elif base not in ('public', 'ids'):
		text = open(f, encoding='utf-8').read()
		for tag, name in re.findall(r'<(string|color|dimen|style|attr|string-array|integer-array|array|item type="id")\s[^>]*?name="([\w.]+)"', text):
			kind = {'string-array': 'array', 'integer-array': 'array', 'item type="id"': 'id'}.get(tag, tag)
			defined.add((kind, name))
defined.update(k for k in ids if k[0] == 'id')
out = []
for (kind, name) in sorted(defined):
	rid = ids.get((kind, name.replace('.', '_')))
	if rid is not None:
		out.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
open(os.path.join(res, 'values/public.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(out) + '\n</resources>\n')
idx = ['\t<item type="id" name="%s"/>' % n for (k, n) in sorted(ids) if k == 'id']
open(os.path.join(res, 'values/ids.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(idx) + '\n</resources>\n')

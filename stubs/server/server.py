#!/usr/bin/env python3
"""Stand-in for the app's server (the real one is not reachable here).

Answers the app's API from the data files under data/ (or --data DIR), computing each answer from
its request: resource URLs are built from the request's Host, lists are paged and filtered by tag,
and download zips are made from folders. Usage: server.py [--port 8765] [--data DIR]
"""
import argparse, io, json, os, zipfile
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
messages = {}


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def base(self):
        return 'http://' + self.headers.get('Host', 'localhost') + '/'

    def resource(self, item):
        """A resource as the app reads it: download, cover and preview URLs on this host."""
        item = dict(item)
        base = self.base()
        item['binaryData'] = base + 'files/resource/%d.zip' % item['id']
        item['mainCover'] = {'url': base + 'images/' + item.pop('cover')}
        item['detailmages'] = [{'url': base + 'images/' + name} for name in item.pop('details', [])]
        return item

    def postcard(self, item):
        """A postcard as the app reads it: its cover and template zip on this host."""
        base = self.base()
        return {'id': item['id'], 'name': item['name'], 'width': item['width'], 'height': item['height'],
                'ver': item['ver'], 'isNew': item['isNew'], 'imageUrl': base + 'images/poster_%s.png' % item['template'],
                'binaryData': base + 'files/poster/%d.zip' % item['id']}

    def resources(self):
        return {item['id']: self.resource(item) for item in load('resources.json')}

    def answer(self, body, status=200, kind='application/json'):
        data = body if isinstance(body, bytes) else json.dumps(body).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = url.path.strip('/').split('/')
        try:
            if parts[0] == 'getHomeData':
                home = load('home.json')
                resources = self.resources()
                if isinstance(home.get('data'), dict):
                    for element in home['data'].get('bottom', []) + home['data'].get('top', []):
                        if element['type'] == 'resource':
                            element['data'] = resources[element.pop('id')]
                self.answer(home)
            elif parts[0] == 'getStoreList':
                resources = self.resources()
                sections = [{'title': s['title'], 'viewType': s['viewType'],
                             'items': [resources[i] for i in s['ids']]} for s in load('store.json')]
                self.answer({'code': 1, 'msg': 'ok', 'data': sections})
            elif parts[0] == 'getPosterTags':
                self.answer({'code': 1, 'msg': 'ok', 'data': load('tags.json')})
            elif parts[0] == 'getPostcardList':
                page, size = int(query.get('page', 1)), int(query.get('pageSize', 20))
                posts = [p for p in load('postcards.json') if 'tag' not in query or query['tag'] in p['tags']]
                chosen = posts[(page - 1) * size:page * size]
                self.answer({'code': 1, 'msg': 'ok', 'data': {'list': [self.postcard(p) for p in chosen]}})
            elif parts[0] == 'updateMessageStatus':
                messages[query['messageId']] = int(query['status'])
                self.answer({'code': 1, 'msg': 'ok', 'data': {'messageId': query['messageId'], 'status': messages[query['messageId']]}})
            elif parts[0] == 'images' and len(parts) == 2:
                with open(os.path.join(DATA, 'images', os.path.basename(parts[1])), 'rb') as f:
                    self.answer(f.read(), kind='image/png')
            elif parts[0] == 'files' and len(parts) == 3 and parts[2].endswith('.zip'):
                name = parts[2][:-4]
                if parts[1] == 'poster':
                    name = next(p['template'] for p in load('postcards.json') if str(p['id']) == name)
                folder = os.path.join(DATA, 'files', os.path.basename(parts[1]), name)
                if not os.path.isdir(folder):
                    raise FileNotFoundError(folder)
                buffer = io.BytesIO()
                with zipfile.ZipFile(buffer, 'w') as z:
                    for root, _, names in os.walk(folder):
                        for name in names:
                            path = os.path.join(root, name)
                            z.write(path, os.path.relpath(path, folder))
                self.answer(buffer.getvalue(), kind='application/zip')
            else:
                self.answer({'code': 404, 'msg': 'no such call: ' + url.path}, 404)
        except FileNotFoundError as e:
            self.answer({'code': 404, 'msg': str(e)}, 404)
        except (ValueError, KeyError, StopIteration) as e:
            self.answer({'code': 500, 'msg': 'broken data: %r' % e}, 500)

    def log_message(self, fmt, *args):
        print('[server] ' + fmt % args, flush=True)


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8765)
    parser.add_argument('--data', default=DATA)
    args = parser.parse_args()
    DATA = os.path.abspath(args.data)
    server = ThreadingHTTPServer(('localhost', args.port), Handler)
    print('[server] serving %s on port %d' % (DATA, args.port), flush=True)
    server.serve_forever()

#!/usr/bin/env python3
"""Stand-in for the app's backend (network/ServiceApi.kt), written from the app's own calls.

Serves, on loopback, the endpoints the app's jobs call, computed from each request and the data in
data.json beside this file; an SMS is printed to this console instead of being sent. Usage:
server.py [port]  (0 or none: any free port). The first line printed is "PORT <n>".
"""
import json, math, os, random, secrets, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
USERS = {u['userPhone']: u for u in DATA['users']}
CODES, TOKENS, LOGGED_IN = {}, {}, set()
LOCK = threading.Lock()
NEXT_IDS = {'user': max(u['userId'] for u in DATA['users']) + 1,
            'car': max([c['id'] for u in DATA['users'] for c in u['cars']] + [0]) + 1}


def png(name):
    """A plain 32x32 placeholder, one solid colour chosen from its name."""
    rgb = bytes(zlib.crc32(name.encode()).to_bytes(4, 'big')[:3])
    raw = b''.join(b'\x00' + rgb * 32 for _ in range(32))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 32, 32, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 12742 * math.asin(math.sqrt(a))


def ok(data=None):
    return {'code': 200, 'message': 'success', 'success': True, 'data': data}


def fail(message, code=500):
    return {'code': code, 'message': message, 'success': False, 'data': None}


class Handler(BaseHTTPRequestHandler):
    def url(self, path):
        return path and 'http://%s:%d%s' % (self.server.server_address[0], self.server.server_address[1], path)

    def user(self):
        token = self.headers.get('authorization', '')[len('Bearer'):]
        return USERS.get(TOKENS.get(token))

    def city(self, city_id):
        return next((c for c in DATA['cities'] if c['cityId'] == city_id), None)

    def do_GET(self):
        self.route('GET')

    def do_POST(self):
        self.route('POST')

    def route(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.startswith('/img/') or url.path.startswith('/logo/'):
            return self.send(png(url.path), 'image/png')
        body = self.rfile.read(int(self.headers.get('content-length') or 0))
        body = json.loads(body) if body else {}
        path = url.path.split('/api/', 1)[-1]
        with LOCK:
            if path.startswith('qpmall-shop/custVehicle/getList/') and method == 'GET':
                result = self.cars(path.rsplit('/', 1)[1])
            else:
                handler = ROUTES.get((method, path))
                result = handler(self, query, body) if handler else None
        if result is None:
            return self.send(json.dumps(fail('not found', 404)).encode(), 'application/json', 404)
        self.send(json.dumps(result, ensure_ascii=False).encode(), 'application/json')

    def send(self, payload, kind, status=200):
        self.send_response(status)
        self.send_header('Content-Type', kind + ('; charset=utf-8' if kind.endswith('json') else ''))
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, fmt, *args):
        pass

    def sms_code(self, query, body):
        mobile = query.get('mobile', '')
        if len(mobile) != 11 or not mobile.isdigit():
            return fail('手机号格式不正确')
        CODES[mobile] = '%06d' % random.randrange(1000000)
        print('SMS to %s: %s' % (mobile, CODES[mobile]), flush=True)
        return ok()

    def login(self, query, body):
        mobile, code = query.get('mobile', ''), query.get('smsCode', '')
        if not code or CODES.get(mobile) != code:
            return fail('验证码错误')
        del CODES[mobile]
        if mobile not in USERS:
            USERS[mobile] = {'userId': NEXT_IDS['user'], 'userPhone': mobile, 'username': '用户' + mobile[-4:],
                             'nickName': None, 'imageUrl': None, 'cars': []}
            NEXT_IDS['user'] += 1
        new_user = mobile not in LOGGED_IN
        LOGGED_IN.add(mobile)
        token = secrets.token_hex(16)
        TOKENS[token] = mobile
        return ok({'access_token': token, 'refresh_token': secrets.token_hex(16), 'newUser': new_user})

    def user_info(self, query, body):
        user = self.user()
        if user is None:
            return fail('登录已过期，请重新登录', 401)
        info = {k: v for k, v in user.items() if k != 'cars'}
        info.update(imageUrl=self.url(user['imageUrl']), accountNonExpired=True, accountNonLocked=True,
                    credentialsNonExpired=True, enabled=True, userStatus=1, userType=1)
        return ok(info)

    def ads(self, query, body):
        return ok([{'img': self.url(a['img']), 'link': a['link']} for a in DATA['ads']
                   if a['adPlaceId'] == str(body.get('adPlaceId'))])

    def cities(self, query, body):
        return ok([{k: v for k, v in c.items() if k not in ('lat', 'lon')} for c in DATA['cities']])

    def brands(self, query, body):
        city_id = int(query.get('cityId') or 0)
        names = sorted({b for s in DATA['shops'] if s['cityId'] == city_id for b in s['brands']})
        return ok([{'Brand': b, 'PKID': i + 1, 'LogoUrl': '/logo/%s.png' % DATA['brands'][b],
                    'logoUrlPrefix': self.url('/logo/%s.png' % DATA['brands'][b])} for i, b in enumerate(names)])

    def shops(self, query, body):
        body = body or {}
        shops = [s for s in DATA['shops'] if s['cityId'] == body.get('cityId')
                 and (not body.get('brand') or body['brand'] in s['brands'])]
        default = body.get('defaultBrand') or ''
        # Recommended order: shops serving the default car's brand first.
        shops.sort(key=lambda s: not any(b[4:] == default for b in s['brands']))
        lat, lon = body.get('lat'), body.get('lon')
        dist = {s['shopId']: round(km(float(lat), float(lon), s['lat'], s['lon']), 1) if lat and lon else 0.0 for s in shops}
        if body.get('sortType') == 1:
            shops.sort(key=lambda s: dist[s['shopId']])
        page, size = max(int(body.get('pageNum') or 1), 1), max(int(body.get('pageSize') or 10), 1)
        rows = [{'shopId': s['shopId'], 'shopName': s['shopName'], 'shopAddress': s['shopAddress'],
                 'shopImage': self.url('/img/%s.png' % s['shopId']), 'distance': dist[s['shopId']],
                 'brandImage': [self.url('/logo/%s.png' % DATA['brands'][b]) for b in s['brands']],
                 'brandStatus': 1, 'originalStatus': 1} for s in shops[(page - 1) * size:page * size]]
        return ok({'list': rows, 'isFirstPage': page == 1, 'hasNextPage': page * size < len(shops)})

    def cars(self, user_id):
        user = next((u for u in USERS.values() if str(u['userId']) == user_id), None)
        if user is None:
            return fail('用户不存在')
        return ok([dict(c, custId=user['userId']) for c in user['cars']])

    def save_car(self, query, body):
        user = self.user()
        if user is None:
            return fail('登录已过期，请重新登录', 401)
        car = next((c for c in user['cars'] if c['id'] == body.get('id')), None)
        if car is None:
            car = {'id': NEXT_IDS['car'], 'isDefault': 0 if user['cars'] else 1}
            NEXT_IDS['car'] += 1
            user['cars'].append(car)
        car.update({k: v for k, v in body.items() if k not in ('id', 'custId', 'isDefault')})
        return ok(str(car['id']))

    def location(self, query, body):
        try:
            lat, lon = float(body['lat']), float(body['lon'])
        except (KeyError, TypeError, ValueError):
            return fail('定位失败')
        c = min(DATA['cities'], key=lambda c: km(lat, lon, c['lat'], c['lon']))
        return ok({'City': c['cityName'], 'District': '', 'Province': c['provinceName'], 'cityId': c['cityId'],
                   'cityName': c['cityName'], 'lat': str(lat), 'lon': str(lon), 'status': c['status']})


ROUTES = {
    ('POST', 'qpmall-auth/oauth/smsCode'): Handler.sms_code,
    ('POST', 'qpmall-auth/oauth/login'): Handler.login,
    ('GET', 'qpmall-auth/oauth/userInfo'): Handler.user_info,
    ('POST', 'qpmall-shop/advertising/getAdListByAdPlaceId'): Handler.ads,
    ('GET', 'qpmall-shop/area/mini/getAreaList'): Handler.cities,
    ('GET', 'qpmall-shop/vehicle/getVehicleByOnlineShopBrands'): Handler.brands,
    ('POST', 'qpmall-shop/shop/cooperativeShopList'): Handler.shops,
    ('POST', 'qpmall-shop/custVehicle/save'): Handler.save_car,
    ('POST', 'qpmall-shop/map/findLocationInfo'): Handler.location,
}

if __name__ == '__main__':
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('PORT %d' % server.server_address[1], flush=True)
    server.serve_forever()

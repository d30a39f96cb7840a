/* What the local pages share: the query, the API calls through the bridge and plain lists. */
var Page = (function () {
    var href = location.href, games = [], gifts = [], host = null;
    var root = href.substring(0, href.indexOf('/html/') + 5);
    var stat = {action: '', a1: '', a2: '', a3: ''};

    function query() {
        var q = {}, s = location.search.substring(1).split('&');
        for (var i = 0; i < s.length; i++) {
            var kv = s[i].split('=');
            if (kv[0]) {
                q[decodeURIComponent(kv[0])] = decodeURIComponent(kv[1] || '');
            }
        }
        return q;
    }

    function esc(s) {
        return String(s === undefined || s === null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;');
    }

    function show(html, id) {
        document.getElementById(id || 'main').innerHTML = html;
    }

    /* A server call: the native DataApi sends it to the API host (getConfig h5_api_server) and answers with its response. */
    function api(url, data, callback) {
        host = host || JSBridge.call('getConfig', {key: 'h5_api_server'});
        JSBridge.call('DataApi', {url: host + url, data: JSON.stringify(data || {}), page: JSON.stringify({page: 1, size: 20})},
            function (res) {
                if (typeof res === 'string') {
                    res = JSON.parse(res);
                }
                callback(res && res.data, res);
            });
    }

    function listOf(data) {
        return (data && (data.list || data)) || [];
    }

    /* A game as the bridge reads it ({base, pkg: {apk}}), also from the server's {game, gpkg} form. */
    function toGame(x) {
        if (!x || x.base || !x.game) {
            return x;
        }
        var g = x.game, p = x.gpkg || {};
        return {base: {gameId: g.id, gameName: g.name, gameIcon: g.logourl, category: g.category, playType: g.downtype || 1},
            pkg: {apk: {pkgId: p.id, pkgName: p.packageName, versionCode: p.versionCode, versionName: p.versionName,
                fileSize: p.fileSize, downloadUrl: p.downUrl}}};
    }

    function gameLine(g, i) {
        var b = g.base || {};
        return '<li><a href="' + root + '/game/detail.html?pagetype=game_detail&gameId=' + b.gameId + '">' + esc(b.gameName) +
            '</a> <span id="state' + i + '"></span> <button onclick="Page.game(\'startDownloadApp\',' + i + ')">download</button></li>';
    }

    function states() {
        var info = [];
        for (var i = 0; i < games.length; i++) {
            info.push(games[i]);
        }
        JSBridge.call('getPackageState', {gameInfo: info}, function (res) {
            var list = (res && res.data) || [];
            for (var i = 0; i < list.length; i++) {
                var el = document.getElementById('state' + i);
                if (el) {
                    el.innerHTML = esc(list[i].state);
                }
            }
        });
    }

    function gameList(url, data) {
        api(url, data, function (d) {
            games = listOf(d).map(toGame);
            var html = '';
            for (var i = 0; i < games.length; i++) {
                html += gameLine(games[i], i);
            }
            show('<ul>' + (html || '<li>-</li>') + '</ul>');
            states();
        });
        JSBridge.on('package_state_changed', states);
    }

    function game(method, i, callback) {
        return JSBridge.call(method, {gameInfo: games[i], statInfo: stat}, callback || null);
    }

    function setGames(list) {
        games = list;
    }

    function giftLine(g, i) {
        return '<li><a href="' + root + '/gift/detail.html?pagetype=game_article&sceneId=' + g.sceneId + '">' + esc(g.giftName || g.name) +
            '</a> <button onclick="Page.gift(\'getGift\',' + i + ')">get</button>' +
            ' <button onclick="Page.gift(\'subscribeGift\',' + i + ')">book</button> <span id="gift' + i + '"></span></li>';
    }

    function giftList(data) {
        gifts = data;
        var html = '';
        for (var i = 0; i < gifts.length; i++) {
            html += giftLine(gifts[i], i);
        }
        show('<ul>' + (html || '<li>-</li>') + '</ul>');
    }

    function gift(method, i, args) {
        args = args || {};
        args.giftInfo = gifts[i];
        args.statInfo = stat;
        JSBridge.call(method, args, function (res) {
            var data = res.data || {};
            var el = document.getElementById('gift' + i);
            if (el) {
                el.innerHTML = esc(res.result ? (typeof data.data === 'object' ? JSON.stringify(data.data) : 'ok') : res.msg);
            }
        });
    }

    function items(url, data, link) {
        api(url, data, function (d) {
            var list = listOf(d), html = '';
            for (var i = 0; i < list.length; i++) {
                var t = esc(list[i].title || list[i].name || list[i].type || list[i].boardUrl);
                html += '<li>' + (link ? '<a href="' + link(list[i]) + '">' + t + '</a>' : t) + ' ' + esc(list[i].summary) + '</li>';
            }
            show('<ul>' + (html || '<li>-</li>') + '</ul>');
        });
    }

    return {root: root, query: query, esc: esc, show: show, api: api, listOf: listOf, gameList: gameList, game: game,
        toGame: toGame, setGames: setGames, states: states, giftList: giftList, gift: gift, items: items, stat: stat};
})();

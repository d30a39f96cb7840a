/* The app's bridge: a call reaches native code through prompt() as {clz, method, args}; answers
   come back through JSBridge.onCallback(id, result) and events through JSBridge.onEvent(name, data). */
(function (w) {
    var seq = 0, callbacks = {}, events = {}, xhrs = {};

    function call(method, args, callback, clz) {
        var msg = {clz: clz || 'BrivoViaClient', method: method};
        if (args || callback) {
            msg.args = args || {};
        }
        if (callback) {
            seq += 1;
            callbacks[seq] = callback;
            msg.args.callbackId = seq;
        }
        return w.prompt(JSON.stringify(msg));
    }

    function onCallback(id, result) {
        if (id === 'XMLHttpRequest.setProperties') {
            if (xhrs[result.id]) {
                xhrs[result.id].update(result);
            }
            return;
        }
        var callback = callbacks[id];
        delete callbacks[id];
        if (callback) {
            callback(result);
        }
    }

    function on(name, handler) {
        events[name] = handler;
        call('registerEvent', {type: name});
    }

    function onEvent(name, data, params) {
        if (events[name]) {
            events[name](data, params);
        }
    }

    /* XMLHttpRequest carried by the bridge, for local pages that read files or the API server. */
    function Xhr() {
        this.readyState = 0;
        this.status = 0;
        this.responseText = '';
        this.headers = {};
    }
    Xhr.prototype.xcall = function (method, args) {
        args.id = this.id;
        return call(method, args, null, 'XMLHttpRequest');
    };
    Xhr.prototype.open = function (method, url, async) {
        seq += 1;
        this.id = seq;
        xhrs[this.id] = this;
        this.xcall('open', {method: method, url: url, async: async !== false});
        this.readyState = 1;
    };
    Xhr.prototype.setRequestHeader = function (key, value) {
        this.xcall('setRequestHeader', {key: key, value: value});
    };
    Xhr.prototype.overrideMimeType = function (mimeType) {
        this.xcall('overrideMimeType', {mimeType: mimeType});
    };
    Xhr.prototype.send = function (data) {
        this.xcall('send', {data: data === undefined ? null : data});
    };
    Xhr.prototype.abort = function () {
        this.xcall('abort', {});
        delete xhrs[this.id];
    };
    Xhr.prototype.getResponseHeader = function (name) {
        return this.headers[name] || null;
    };
    Xhr.prototype.update = function (p) {
        this.readyState = p.readyState;
        this.status = p.status;
        this.statusText = p.statusText;
        if (p.headers) {
            this.headers = p.headers;
        }
        if (p.responseText !== undefined) {
            this.responseText = p.responseText;
        }
        if (this.readyState === 4) {
            delete xhrs[this.id];
        }
        if (this.onreadystatechange) {
            this.onreadystatechange();
        }
        if (this.readyState === 4 && this.onload) {
            this.onload();
        }
    };

    w.JSBridge = {call: call, on: on, onCallback: onCallback, onEvent: onEvent, XMLHttpRequest: Xhr};
})(window);

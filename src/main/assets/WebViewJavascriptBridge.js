// The page side of jsbridge/BridgeWebView, injected when a page has loaded.
// The page calls WebViewJavascriptBridge.callHandler(name, data, callback), or send(data, callback) for the
// app's default handler; messages wait in a queue, an iframe opens yy://__QUEUE_MESSAGE__/, the app then calls
// _fetchQueue(), which opens yy://return/_fetchQueue/<the queue as encoded JSON>. The app answers a callback
// through _handleMessageFromNative(json). Pages wait for the 'WebViewJavascriptBridgeReady' event.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var uid = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function doSend(message, callback) {
        if (callback) {
            var id = 'cb_' + (uid++) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        queue.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    window.WebViewJavascriptBridge = {
        callHandler: function (name, data, callback) {
            doSend({handlerName: name, data: data}, callback);
        },
        send: function (data, callback) {
            doSend({data: data}, callback);
        },
        _fetchQueue: function () {
            var text = JSON.stringify(queue);
            queue = [];
            frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(text);
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    document.dispatchEvent(event);
})();

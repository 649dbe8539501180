// Parses a YouTube search results page for App.runJs("parseHTML", [utilJS, html]).
// html is the markup of https://www.youtube.com/results?search_query=... as rendered in a WebView.
// The page keeps its results as JSON in "ytInitialData" (an object literal on the desktop site,
// an escaped string literal on the mobile site). Every video renderer in it becomes one
// ResultYoutubeV3.Search (video id, title, thumbnail, duration), built through utilJS (a
// com.ixvodex.media.manager.UtilJS) into the java.util.ArrayList that is returned.

var VIDEO_RENDERERS = ["videoRenderer", "compactVideoRenderer", "videoWithContextRenderer"];

function parseHTML(utilJS, html) {
    var list = utilJS.newList();
    var data;
    try {
        data = readInitialData(String(html));
    } catch (e) {
        return list;
    }
    if (data == null) return list;
    var seen = {};
    walk(data, function (r) {
        var id = r.videoId;
        var name = text(r.title) || text(r.headline);
        if (!id || !name || seen[id]) return;
        seen[id] = true;
        var thumbs = r.thumbnail && r.thumbnail.thumbnails;
        var thumb = thumbs && thumbs.length ? thumbs[0].url : "https://i.ytimg.com/vi/" + id + "/mqdefault.jpg";
        list.add(utilJS.newSearch(id, name, thumb, "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg", text(r.lengthText)));
    });
    return list;
}

function readInitialData(html) {
    var at = html.indexOf("ytInitialData");
    if (at < 0) return null;
    var start = html.indexOf("=", at) + 1;
    var end = html.indexOf(";</script>", start);
    if (start <= 0 || end < 0) return null;
    var raw = html.substring(start, end).replace(/^\s+|\s+$/g, "");
    var quote = raw.charAt(0);
    if (quote == "'" || quote == '"') {
        raw = unescapeJs(raw.substring(1, raw.length - 1));
    }
    return JSON.parse(raw);
}

function unescapeJs(s) {
    return s.replace(/\\(x[0-9a-fA-F]{2}|u[0-9a-fA-F]{4}|[\s\S])/g, function (m, e) {
        var c = e.charAt(0);
        if ((c == "x" && e.length == 3) || (c == "u" && e.length == 5)) return String.fromCharCode(parseInt(e.substring(1), 16));
        if (c == "n") return "\n";
        if (c == "t") return "\t";
        if (c == "r") return "\r";
        return e;
    });
}

function walk(node, onVideo) {
    if (node == null || typeof node != "object") return;
    if (node instanceof Array) {
        for (var i = 0; i < node.length; i++) walk(node[i], onVideo);
        return;
    }
    for (var key in node) {
        if (VIDEO_RENDERERS.indexOf(key) >= 0) onVideo(node[key]);
        else walk(node[key], onVideo);
    }
}

function text(t) {
    if (!t) return "";
    if (t.simpleText) return String(t.simpleText);
    var s = "";
    if (t.runs) for (var i = 0; i < t.runs.length; i++) s += t.runs[i].text;
    return s;
}

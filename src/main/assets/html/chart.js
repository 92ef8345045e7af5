// The dashboard charts: the widget hands its figures over as JSON in the page's "data" parameter.
function data() {
    var match = /[?&]data=([^&]*)/.exec(location.search);
    return match ? JSON.parse(decodeURIComponent(match[1])) : [];
}

function text(value) {
    return String(value).replace(/&/g, '&amp;').replace(/</g, '&lt;');
}

// One row per [label, count]: the label, the count and a bar as long as the count.
function bars(rows) {
    var max = 1, html = '';
    rows.forEach(function (row) { max = Math.max(max, row[1]); });
    rows.forEach(function (row) {
        html += '<div class="row"><span>' + text(row[0]) + '</span><b>' + row[1] + '</b>'
            + '<div class="bar" style="width:' + Math.round(100 * row[1] / max) + '%"></div></div>';
    });
    document.getElementById('chart').innerHTML = html;
}

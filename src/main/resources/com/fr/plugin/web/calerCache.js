// Gives the report page's content pane clearCache(): the plug-in drops its cached query results,
// then the report is loaded again.
(function () {
    var pane = window.contentPane = window.contentPane || {};
    pane.clearCache = function () {
        var request = new XMLHttpRequest();
        request.open('POST', '/plugin/public/com.fr.plugin.finalAccounts/cache/clear');
        request.onload = function () {
            if (request.status === 200 && JSON.parse(request.responseText).success) {
                window.location.reload();
            }
        };
        request.send();
    };
})();

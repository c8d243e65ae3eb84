// Gives the report page's content pane save(format): the report of this page's session is
// exported in that format (excel when none is given), and the user is told the outcome.
(function () {
    var pane = window.contentPane = window.contentPane || {};
    pane.save = function (format) {
        var request = new XMLHttpRequest();
        request.open('POST', '/plugin/public/com.fr.plugin.finalAccounts/save/file?sessionID='
            + encodeURIComponent(window.sessionID) + '&format=' + encodeURIComponent(format || 'excel'));
        request.onload = function () {
            var saved = request.status === 200 && JSON.parse(request.responseText).success;
            window.alert(saved ? '保存成功' : '保存失败');
        };
        request.onerror = function () {
            window.alert('保存失败');
        };
        request.send();
    };
})();

<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>500</title></head>
<body>
<h1>${msg}</h1>
<div>${ex}</div>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title>500</title></head>
<body>
<h1><spring:escapeBody htmlEscape="true">${msg}</spring:escapeBody></h1>
</body>
</html>

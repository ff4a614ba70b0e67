<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Log in</title></head>
<body>
<h1>Log in</h1>
<form method="get" action="index.html"><input name="user"><input type="password" name="password"><button>Log in</button></form>
</body>
</html>

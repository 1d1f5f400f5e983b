<%@ taglib uri="urn:com.sylarel:popchart" prefix="pc" %>
<html>
<head><title>Chart embedding example</title></head>
<body>
<h1>A chart through the tag library</h1>
<pc:popChart externalServerAddress="http://localhost:2001" internalCommPortAddress="localhost:2002">
  <pc:appearanceFile>apfiles/bar.pcxml</pc:appearanceFile>
  <pc:width>400</pc:width>
  <pc:height>250</pc:height>
  <pc:pcScript>title.settext(Sales by region)</pc:pcScript>
  <pc:data graph="graph">East,10
West,20</pc:data>
</pc:popChart>

<h1>A chart through a bean</h1>
<jsp:useBean id="chart" class="com.sylarel.bean.PCISEmbedderBean" />
<jsp:setProperty name="chart" property="externalServerAddress" value="http://localhost:2001" />
<jsp:setProperty name="chart" property="internalCommPortAddress" value="localhost:2002" />
<jsp:setProperty name="chart" property="appearanceFile" value="apfiles/pie.pcxml" />
<jsp:setProperty name="chart" property="width" value="300" />
<jsp:setProperty name="chart" property="height" value="200" />
<%= chart.getEmbeddingHTML() %>
</body>
</html>

<?xml version="1.0"?>
<!-- Incoming: the old request form <old><v>..</v></old> becomes <new><value>..</value></new>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>
  <xsl:template match="/old">
    <new><value><xsl:value-of select="v"/></value></new>
  </xsl:template>
</xsl:stylesheet>

organization := "${groupid}"
name := "${artifactid}"
version := "${version}"

scalaVersion := "2.12.18"

libraryDependencies += "org.apache.spark" %% "spark-sql" % "3.5.1"

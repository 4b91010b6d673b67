package com.jetbrains.bigdatatools.common.monitoring.data.model

/**
 * One item that a monitoring server reports (an application, a job, a cluster...); the tables render its properties.
 */
interface RemoteInfo

/*
 * Declares the work the request service runs for one request type, returning the Bundle sent to
 * listeners or throwing a connection or data error.
 */
package cn.brivovia.game9.lib.datadroid.service;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;

/**
 * Work done by the request service for one request type; runs on a worker thread.
 */
public interface Operation {

    Bundle execute(Context context, Request request) throws ConnectionException, DataException;
}

package com.zallavia.psc.service;

/**
 * Statistics of users and devices. The controllers inject it and call nothing on it yet.
 */
public interface UserAndDeviceStatisticService {
}

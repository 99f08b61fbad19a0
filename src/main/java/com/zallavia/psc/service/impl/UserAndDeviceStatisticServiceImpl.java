/*
 * An empty Spring service implementing UserAndDeviceStatisticService, so injections of that
 * interface resolve.
 */
package com.zallavia.psc.service.impl;

import com.zallavia.psc.service.UserAndDeviceStatisticService;

import org.springframework.stereotype.Service;

@Service
public class UserAndDeviceStatisticServiceImpl implements UserAndDeviceStatisticService {
}

package com.zallavia.pcbd.dao;

import org.springframework.stereotype.Repository;

/**
 * Injected into the sync policy service, which calls nothing on it.
 */
@Repository
public class EventHubDao {
}

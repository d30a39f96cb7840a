package cn.brivovia.game9.service;

/**
 * Subclass that adds nothing, behaving exactly like the system CheckService.
 */
public class CheckService extends cn.brivovia.game9.system.service.CheckService {
}

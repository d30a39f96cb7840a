package cn.brivovia.game9.model.data;

/**
 * The DAO lookup of model.db.ServiceLocator under this package's name; same instances.
 */
public class ServiceLocator extends cn.brivovia.game9.model.db.ServiceLocator {
}

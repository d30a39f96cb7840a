package cn.brivovia.game9.biz.account.database;

/**
 * 表及其变更版本。
 * 
 */
public class TableSchema {
	/**
	 * name starts as "" but both constructors overwrite it with the argument, so a null argument
	 * ends up stored as null.
	 */
	private String name = "";
	private String sql;
	private String[] upgradeStatements;
	private String[] upgradeColumns;

	/**
	 * 构造表时使用此构造函数
	 * 
	 * @param name
	 *            数据库表名
	 * @param sql
	 *            构造表的 Sql 语句
	 */
	public TableSchema(String name, String sql) {
		// This constructor leaves upgradeStatements and upgradeColumns null, so callers of their
		// getters must handle null.
		this.name = name;
		this.sql = sql;
	}

	/**
	 * 数据库版本发生变更时可使用此函数
	 * 
	 * @param name
	 *            数据表名
	 * @param createTableSql
	 *            构造表的 sql 语句
	 * @param updateStatements
	 *            根据版本生成列Sql语句
	 * @param updateColumns
	 *            版本增加的列
	 */
	public TableSchema(String name, String createTableSql, String[] updateStatements, String[] updateColumns) {
		this.sql = createTableSql;
		this.name = name;
		this.upgradeStatements = updateStatements;
		this.upgradeColumns = updateColumns;
	}

	public String getName() {
		return name;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller also change this schema.
	 */
	public String[] getUpgradeStatements() {
		return upgradeStatements;
	}

	public String[] getUpgradeColumns() {
		return upgradeColumns;
	}
}

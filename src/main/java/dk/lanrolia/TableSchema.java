/*
 * Builds SQL schema statements as strings. Subclasses call create(name) to get a TableBuilder, add
 * columns to it fluently, and call build(). build returns the CREATE TABLE statement at index 0,
 * followed by one CREATE INDEX statement for each index definition, in list order. Names, types
 * and extra clauses are pasted into the text as they are, without quoting.
 */
package dk.lanrolia;

import java.util.ArrayList;

public abstract class TableSchema {

	/**
	 * The constant names are written verbatim as column types and match SQLite's storage classes.
	 */
	public enum ColumnType {
		NULL,
		INTEGER,
		REAL,
		TEXT,
		BLOB
	}

	public enum SortOrder {
		ASC,
		DESC
	}

	protected static TableBuilder create(String name) {
		return new TableBuilder(name);
	}

	public static final class TableBuilder {

		public final String name;
		protected ArrayList<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
		protected ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();

		protected TableBuilder(String name) {
			this.name = name;
		}

		/**
		 * extra follows the type, so ("id", INTEGER, "PRIMARY KEY") yields "id INTEGER PRIMARY
		 * KEY".
		 */
		public final TableBuilder addColumn(String name, ColumnType type, String extra) {
			columns.add(new ColumnDefinition(name, type, extra));
			return this;
		}

		public final TableBuilder addColumn(String name, ColumnType type) {
			columns.add(new ColumnDefinition(name, type, null));
			return this;
		}

		/**
		 * For table "t" with columns id INTEGER PRIMARY KEY and name TEXT and no indexes, this
		 * returns one element: "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)".
		 */
		public final String[] build() {
			String[] sql = new String[(indexes.size() + 1)];

			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE ").append(name);
			builder.append(" (");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0)
					builder.append(", ");
				ColumnDefinition entry = columns.get(i);
				// %s on the enum gives its constant name, and a null clause leaves out the third
				// part.
				builder.append(entry.clause != null ? String.format("%s %s %s", entry.name, entry.type, entry.clause) : String.format("%s %s", entry.name, entry.type));
			}
			builder.append(")");
			sql[0] = builder.toString();

			for (int i = 0; i < indexes.size(); i++)
				sql[(i + 1)] = indexes.get(i).toSql(name);

			return sql;
		}
	}

	public static final class ColumnDefinition {
		public final String name;
		public final ColumnType type;
		public final String clause;

		public ColumnDefinition(String name, ColumnType type, String clause) {
			this.name = name;
			this.type = type;
			this.clause = clause;
		}

		/**
		 * Gives only the column name, without its type or clause.
		 */
		public final String toString() {
			return name;
		}
	}

	public static final class IndexDefinition {
		public String name;
		private ArrayList<IndexColumn> columns;

		/**
		 * Collation comes before sort order, so index "i" with column name, collation NOCASE and
		 * DESC on table "t" yields "CREATE INDEX i ON t (name COLLATE NOCASE DESC)". Null
		 * collation or sort order is skipped.
		 */
		public final String toSql(String tableName) {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE INDEX ").append(name);
			builder.append(" ON ").append(tableName);
			builder.append(" (");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0)
					builder.append(", ");
				IndexColumn column = columns.get(i);
				String entry = column.name;
				if (column.collation != null)
					entry += String.format(" COLLATE %s", column.collation);
				if (column.sortOrder != null)
					entry += String.format(" %s", column.sortOrder.name());
				builder.append(entry);
			}
			builder.append(")");
			return builder.toString();
		}

		private static final class IndexColumn {
			public String name;
			public String collation;
			public SortOrder sortOrder;
		}
	}
}

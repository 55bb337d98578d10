/*
 * Builds SQL statement text by string concatenation for the DAO classes and DatabaseHelper;
 * nothing here touches a database. Callers pass column arrays and a raw WHERE fragment. Values
 * given to insert and update are wrapped in single quotes with any embedded quotes doubled, while
 * a null value becomes the SQL literal null. parseWhere and parseOrderBy add the trailing
 * semicolon, and the forOrderBy flag decides which of the two adds it, so each statement ends with
 * exactly one.
 */
package com.peldatia.android.dodolpop.control.db;

public class Queries {
	//----------------------------------------------------------------------------------------------
	private final int REVISION_FOR_LAST_ATTACHMENT = 2;
	
	
	//----------------------------------------------------------------------------------------------
	protected String createTable(String tableName, String[] columns, String[] dataTypes, String[] options, String compositKey) {
		int length = columns.length;
		String query = "CREATE TABLE " + tableName + " (";
		
		for(int i=0; i<length; i++) {
			boolean lastOne = (i == (length - 1));
			// columns, dataTypes and options are read at the same index, so all three arrays must
			// be at least as long as columns, and a null option adds nothing. Example: columns
			// {a,b}, types {INTEGER,VARCHAR} and options {"NOT NULL",null} give "a INTEGER NOT
			// NULL, b VARCHAR".
			query += columns[i] + " " + dataTypes[i] + parseOption(options[i], lastOne);
		}
		if (compositKey != null) {
			// The key clause follows after a comma and a newline, giving for example "a INTEGER, b
			// VARCHAR,\nPRIMARY KEY(a, b));".
			query += ",\n" + compositKey;
		}
		query += ");";
		
		return query;
	}
	
	//----------------------------------------------------------------------------------------------
	protected String dropTable(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName + ";";
	}
	
	//----------------------------------------------------------------------------------------------
	protected String insert(String tableName, String[] insertableColumns, Object[] objects) {
		int length = insertableColumns.length;
		String query = "INSERT INTO " + tableName + " (";
		String values = ") VALUES (";
		
		for(int i=0; i<length; i++) {
			query += insertableColumns[i] + ", ";
			if(objects[i] == null) {
				values += "null, ";
			} else {
				// Every non-null value, numbers included, becomes a quoted text literal: 3 becomes
				// '3' and it's becomes 'it''s'.
				values += "'" + String.valueOf(objects[i]).replace("'", "''") + "', ";
			}
		}
		// Removes the final ", " from both the column list and the value list before they are
		// joined.
		query = query.substring(0, query.length() - 2);
		values = values.substring(0, values.length() - 2) + ");";
		query += values;
		
		return query;
	}
	
	//----------------------------------------------------------------------------------------------
	protected String update(String tableName, String[] updatableColumns, Object[] objects, String where) {
		int length = updatableColumns.length;
		String query = "UPDATE " + tableName + " SET ";
		
		for(int i=0; i<length; i++) {
			if(objects[i] == null) {
				// Concatenating the null reference produces the text null, which sets the column
				// to SQL NULL.
				query += updatableColumns[i] + " = " + null + ", ";
			} else {
				query += updatableColumns[i] + " = " + "'" + String.valueOf(objects[i]).replace("'", "''") + "', ";
			}
		}
		query = query.substring(0, query.length() - 2);
		// A null where adds no WHERE clause, so the update applies to every row of the table.
		query += parseWhere(where, false);
		
		return query;
	}
	
	//----------------------------------------------------------------------------------------------
	protected String select(String tableName, String where) {
		return "SELECT * FROM " + tableName + parseWhere(where, false);
	}
	
	//----------------------------------------------------------------------------------------------
	protected String selectMax(String tableName, String maxColumn, String where) {
		return "SELECT MAX( " + maxColumn + " ) FROM " + tableName + parseWhere(where, false);
	}
	
	//----------------------------------------------------------------------------------------------
	protected String select(String tableName, String where, String[] orderByConditions, boolean[] ascOrDesc) {
		// Passing true keeps the semicolon off the WHERE part, and parseOrderBy always ends the
		// statement with one, even when orderByConditions is null.
		return "SELECT * FROM " + tableName + parseWhere(where, true) + parseOrderBy(orderByConditions, ascOrDesc);
	}
	
	//----------------------------------------------------------------------------------------------
	protected String delete(String tableName, String where) {
		return "DELETE FROM " + tableName + parseWhere(where, false);
	}
	
	
	//----------------------------------------------------------------------------------------------
	private String parseOption(String option, boolean lastOne) {
		String parsed = "";
		
		if(option != null) {
			parsed += " " + option;
		}
		if(!lastOne) {
			parsed += ", ";
		}
		
		return parsed;
	}
	
	//----------------------------------------------------------------------------------------------
	private String parseWhere(String where, boolean forOrderBy) {
		String parsed = "";
		
		if(where != null) {
			parsed = " WHERE " + where;
		}
		// Example: where "x = 1" gives " WHERE x = 1;" normally and " WHERE x = 1" before an ORDER
		// BY; a null where gives ";" or an empty string.
		if (forOrderBy == false) {
			parsed += ";";
		}
		
		return parsed;
	}
	
	//----------------------------------------------------------------------------------------------
	private String parseOrderBy(String[] orderByConditions, boolean[] ascOrDesc) {
		String parsed = "";
		
		if(orderByConditions != null) {
			parsed = " ORDER BY ";
			int max = orderByConditions.length;
			for(int i=0; i<max; i++) {
				parsed += orderByConditions[i] + " ";
				// ascOrDesc is read at the same index as each condition, with true meaning
				// ascending: {"a","b"} with {true,false} gives " ORDER BY a ASC, b DESC;".
				if(ascOrDesc[i]) {
					parsed += "ASC";
				} else {
					parsed += "DESC";
				}
				if(i != (max - 1)) {
					parsed += ", ";
				}
			}
		}
		parsed += ";";
		
		return parsed;
	}
}

package com.mimerio;

/**
 * The product catalogs a database can be created or modified with; NONE means the base catalogs
 * only.
 */
public enum CatalogProduct {
	NONE, INGRES, INGRES_DBD, VISION, WINDOWS_4GL
}

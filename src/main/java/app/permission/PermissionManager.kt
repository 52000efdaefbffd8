package app.permission

/** The notification permission manager, in permission. */
typealias PermissionManager = permission.PermissionManager

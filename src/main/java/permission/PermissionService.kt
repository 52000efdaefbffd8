package permission

/** The notification permission manager. */
typealias PermissionService = PermissionManager

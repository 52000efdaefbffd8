package permission

/** The notification permission manager. */
typealias PermissionProvider = PermissionManager

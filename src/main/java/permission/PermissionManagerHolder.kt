package permission

/** The holder of the PermissionManager. */
typealias PermissionManagerHolder = PermissionManager.PermissionManagerHolder

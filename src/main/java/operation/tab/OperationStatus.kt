/*
 * Closed set of four singleton states emitted through the manager's eventFlow.
 */
package operation.tab

/**
 * 运营位流广播消息状态类型
 */
sealed class OperationStatus {
    object Idle : OperationStatus()
    object Hidden : OperationStatus()
    object Showing : OperationStatus()
    object Finished : OperationStatus()
}

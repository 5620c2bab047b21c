package tech.jalmetix.zookeeper.service;

import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.zookeeper.CreateMode;

/**
 *
 * 这段代码是一个使用ZooKeeper来实现获取工作节点ID功能的服务类，通过与ZooKeeper交互来确保在并发环境下能够安全高效地获取唯一的工作节点ID。
 */

public class ZooKeeperService {

    /**
     * Lock path that serializes ID allocation across processes.
     */
    private String WORKER_LOCK_PATH = "/worker_ids_lock";

    // 这个路径用于存储实际的工作节点ID，以临时节点的形式创建在其下，通过节点的创建情况来反映哪些ID已经被占用
    private String WORKER_PATH = "/worker_ids";

    // 定义了允许的最大工作节点数量，目前设定为1024个，如果尝试获取更多ID则会抛出异常
    private static int MAX_WORKER_NUM = 1024;

    // 持有与ZooKeeper进行交互的CuratorFramework客户端实例，用于执行各种ZooKeeper操作
    private CuratorFramework curatorFramework;

    // 保存命名空间信息，在操作ZooKeeper节点路径时起到区分不同应用环境或业务模块的作用
    private String namespace;

    public ZooKeeperService(CuratorFramework curatorFramework, String namespace) {
        this.curatorFramework = curatorFramework;
        this.namespace = namespace;
        // Each instance appends its own non-blank namespace once to the base paths; "a" gives
        // "/worker_ids/a".
        if (StrUtil.isNotBlank(namespace)) {
            WORKER_LOCK_PATH = WORKER_LOCK_PATH + "/" + namespace;
            WORKER_PATH = WORKER_PATH + "/" + namespace;
        }
    }

    /**
     * Picks the smallest unused ID from 0 to 1023, reading and creating under the lock so callers
     * do not take the same ID.
     */
    public int workerId() {
        InterProcessMutex lock = null;
        try {
            lock = new InterProcessMutex(curatorFramework, WORKER_LOCK_PATH);
            if (!lock.acquire(10, TimeUnit.SECONDS)) {
                throw new RuntimeException("获取workerId锁超时");
            }
            // Ephemeral ID nodes need an existing parent; it is persistent so it outlives
            // sessions.
            if (curatorFramework.checkExists().forPath(WORKER_PATH) == null) {
                curatorFramework.create().creatingParentContainersIfNeeded().withMode(CreateMode.PERSISTENT).forPath(WORKER_PATH);
            }

            List<String> children = curatorFramework.getChildren().forPath(WORKER_PATH);
            for (int i = 0; i < MAX_WORKER_NUM; i++) {
                String _workerId = String.valueOf(i);
                if (!children.contains(_workerId)) {
                    // Ephemeral, so the ID is freed when this client's session ends.
                    curatorFramework.create().withMode(CreateMode.EPHEMERAL).forPath(WORKER_PATH + "/" + _workerId);
                    return i;
                }
            }

            throw new RuntimeException("workerId超出上限");
        } catch (Exception e) {
            // Also rewraps the limit and lock timeout errors thrown above.
            throw new RuntimeException(e);
        } finally {
            try {
                if (lock != null && lock.isOwnedByCurrentThread()) {
                    lock.release();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }
}

/**
 ZookeeperService 类是用于通过与 Zookeeper 交互来获取和管理工作节点 ID 的服务类，
 它利用了 Zookeeper 的分布式锁和节点特性来确保工作节点 ID 的唯一性和并发安全性。

 全局变量说明：

 WORKER_LOCK_PATH：

 这个路径是 Zookeeper 中用于实现分布式锁的根路径。在 workerId 方法中，
 它被用于获取显式锁，以确保多个客户端在并发访问 Zookeeper 时能够正确地协调工作 ID 的生成。

 WORKER_PATH：

 这个路径用于存储实际工作节点 ID。通过在 Zookeeper 中创建临时节点来表示工作节点，
 从而允许系统管理和跟踪工作节点的状态。

 MAX_WORKER_NUM：

 这个值定义了允许的最大工作节点数量。它为生成工作节点 ID 提供了一个上限，
 以防止超过预期数量的工作节点被注册。

 curatorFramework：

 CuratorFramework 是简化与 Zookeeper 交互的高级 API。通过它，ZookeeperService 能够方便地创建、管理节点以及执行锁操作。

 namespace：

 存储命名空间，在分布式系统中避免不同服务或组件间的 ID 冲突。这通常与工作 ID 生成逻辑相结合，以生成特定命名空间下的唯一 ID。
 */

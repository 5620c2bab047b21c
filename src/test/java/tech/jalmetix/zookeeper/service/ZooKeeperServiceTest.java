/*
 * Runs ZooKeeperService against one in-process TestingServer, using raw Curator clients for setup
 * and inspection. The tests cover the lowest free ID being handed out per namespace and an ID
 * coming free when its session ends. They also cover failure once IDs 0 to 1023 are all taken, and
 * failure without writing anything when the namespace lock is held.
 */
package tech.jalmetix.zookeeper.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ZooKeeperServiceTest {

    /**
     * One server is shared for the whole class, so nodes carry over between tests, and each test
     * keeps to its own namespace.
     */
    private static TestingServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new TestingServer();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    /**
     * Each call opens a new session that the caller must close. RetryOneTime retries once after
     * 100 ms.
     */
    private static CuratorFramework client() {
        CuratorFramework client = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
        client.start();
        return client;
    }

    @Test
    void idsAreUniqueAcrossSessionsAndFreedWhenSessionEnds() {
        try (CuratorFramework first = client(); CuratorFramework second = client()) {
            assertThat(new ZooKeeperService(first, null).workerId()).isZero();
            ZooKeeperService other = new ZooKeeperService(second, null);
            assertThat(other.workerId()).isEqualTo(1);
            // Closing first ends its session and frees ID 0, so the next call returns 0 again.
            first.close();
            assertThat(other.workerId()).isZero();
        }
    }

    @Test
    void eachServiceUsesItsOwnNamespaceOnce() throws Exception {
        try (CuratorFramework client = client()) {
            assertThat(new ZooKeeperService(client, "a").workerId()).isZero();
            // It is the same session, but ID 0 is still taken, so a second service in namespace a
            // gets 1.
            assertThat(new ZooKeeperService(client, "a").workerId()).isEqualTo(1);
            assertThat(new ZooKeeperService(client, "b").workerId()).isZero();
            assertThat(client.getChildren().forPath("/worker_ids/a")).containsExactlyInAnyOrder("0", "1");
            assertThat(client.getChildren().forPath("/worker_ids/b")).containsExactly("0");
        }
    }

    @Test
    void failsWhenAllIdsAreTaken() throws Exception {
        try (CuratorFramework client = client()) {
            // Fills IDs 0 to 1023 with plain nodes, leaving no free ID.
            for (int i = 0; i < 1024; i++) {
                client.create().creatingParentsIfNeeded().forPath("/worker_ids/full/" + i);
            }
            assertThatThrownBy(() -> new ZooKeeperService(client, "full").workerId())
                    .hasRootCauseMessage("workerId超出上限");
        }
    }

    @Test
    void failsWithoutTakingAnIdWhenTheLockIsHeldElsewhere() throws Exception {
        try (CuratorFramework holder = client(); CuratorFramework client = client()) {
            // The holder keeps the namespace lock until its session closes at the end of the try.
            new InterProcessMutex(holder, "/worker_ids_lock/busy").acquire();
            assertThatThrownBy(() -> new ZooKeeperService(client, "busy").workerId())
                    .hasRootCauseMessage("获取workerId锁超时");
            // No /worker_ids/busy node appears, so the ID is claimed only after the lock is taken.
            assertThat(client.checkExists().forPath("/worker_ids/busy")).isNull();
        }
    }

}

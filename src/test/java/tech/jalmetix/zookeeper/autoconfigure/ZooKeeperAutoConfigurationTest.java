/*
 * Checks the whole chain from the annotation to a working service against an in-process
 * TestingServer. A second, independent client looks at the ZooKeeper tree from outside. It
 * confirms that the service's first ID lands under /worker_ids/app while the context is open and
 * is gone once the context closes.
 */
package tech.jalmetix.zookeeper.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;

import tech.jalmetix.zookeeper.autoconfigure.annotation.EnableZooKeeper;
import tech.jalmetix.zookeeper.service.ZooKeeperService;

class ZooKeeperAutoConfigurationTest {

    @Configuration
    @EnableZooKeeper
    static class App {
    }

    @Test
    void enableZooKeeperGivesServiceWhoseIdIsFreedWhenContextCloses() throws Exception {
        try (TestingServer server = new TestingServer();
             CuratorFramework checker = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100))) {
            // The checker has its own session, so what it sees does not depend on the context's
            // client.
            checker.start();
            new ApplicationContextRunner().withUserConfiguration(App.class)
                    .withPropertyValues("spring.zookeeper.connect-string=" + server.getConnectString(),
                            "spring.zookeeper.namespace=app")
                    .run(context -> {
                        assertThat(context.getBean(ZooKeeperService.class).workerId()).isZero();
                        assertThat(checker.checkExists().forPath("/worker_ids/app/0")).isNotNull();
                    });
            // run has closed the context by this point, so the Curator bean's close ended its
            // session and node 0 went with it.
            assertThat(checker.checkExists().forPath("/worker_ids/app/0")).isNull();
        }
    }

}

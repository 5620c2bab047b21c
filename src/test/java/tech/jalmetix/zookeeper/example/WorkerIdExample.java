package tech.jalmetix.zookeeper.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

import tech.jalmetix.zookeeper.autoconfigure.annotation.EnableZooKeeper;
import tech.jalmetix.zookeeper.service.ZooKeeperService;

/**
 * Example: obtains a worker ID from the ZooKeeper given by --spring.zookeeper.* arguments,
 * prints it and exits.
 */
@SpringBootApplication
@EnableZooKeeper
public class WorkerIdExample {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(WorkerIdExample.class, args)) {
            System.out.println("workerId: " + context.getBean(ZooKeeperService.class).workerId());
        }
    }

}
